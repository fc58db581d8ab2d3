/*
 * Static helpers for the greatest common divisor of positive longs, and for a remainder centred on
 * zero.
 */
package com.syreza.shared;

public class MathEx {
    static long gcd_impl(long p, long q) {
        if (q == 0) {
            return p;
        } else {
            return gcd_impl(q, p % q);
        }
    }

    public static long gcd(long p, long q) {
        // Any non-positive argument gives 0.
        if (p <= 0 || q <= 0) {
            return 0;
        }

        if (p == 1 || q == 1) {
            return 1;
        }

        if (p == q) {
            return p;
        }

        // One subtraction step first, then Euclid; gcd(12, 18) becomes gcd_impl(12, 6), then
        // gcd_impl(6, 0) = 6.
        if (p > q) {
            return gcd_impl(p - q, q);
        } else {
            return gcd_impl(p, q - p);
        }
    }

    public static long gcd(long[] elems) {
        if (elems.length == 0) {
            return 0;
        }

        if (elems.length == 1) {
            return elems[0];
        }

        // Folds pairwise. A lone element is returned as is, and otherwise any non-positive element
        // makes the result 0.
        long rv = gcd(elems[0], elems[1]);
        for (int i = 2; i < elems.length; i++) {
            rv = gcd(rv, elems[i]);
        }

        return rv;
    }
    
    public static double remainder(double a, double b) {
        double q = a / b;
        q = q - Math.floor(q);
        // Keeps the fraction in (-0.5, 0.5], so for positive b the result lies in (-b/2, b/2].
        // Example: a=8, b=3 gives a fraction of 0.667, shifted to -0.333, for a result of -1.
        if (q > 0.5) {
            q -= 1;
        }
        
        return q * b;
    }
}
