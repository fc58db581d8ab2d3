/*
 * Checks MathEx.gcd on pairs and arrays, where gcd(0, 9) and an empty array both give 0. Also
 * checks MathEx.remainder, taken from the nearest multiple, so 8 against 3 gives -1 and 2.5
 * against 2 gives 0.5.
 */
package com.syreza.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathExTest {

	@Test
	public void gcdOfPairsAndLists() {
		assertEquals(2000, MathEx.gcd(2000, 4000));
		assertEquals(1800000, MathEx.gcd(new long[] {3600000, 5400000}));
		assertEquals(6, MathEx.gcd(new long[] {12, 18, 30}));
		assertEquals(1, MathEx.gcd(1, 9));
		assertEquals(0, MathEx.gcd(0, 9));
		assertEquals(0, MathEx.gcd(new long[0]));
		assertEquals(7, MathEx.gcd(new long[] {7}));
	}

	@Test
	public void remainderIsSignedAroundTheNearestMultiple() {
		assertEquals(1.0, MathEx.remainder(7, 3), 1e-9);
		assertEquals(-1.0, MathEx.remainder(8, 3), 1e-9);
		assertEquals(0.5, MathEx.remainder(2.5, 2), 1e-9);
	}
}
