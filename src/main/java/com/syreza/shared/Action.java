/*
 * Single-method callback that receives one untyped data argument.
 */
package com.syreza.shared;

public interface Action {
    void run(Object data);
}
