/*
 * Checks that the string constraint accepts only String values whose length lies within the
 * inclusive minimum and maximum, and that a maximum below the minimum drops the upper limit.
 */
package com.lorridor.ui.inspector.properties.constraints;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PropertyConstraintStringTest {

	private static PropertyConstraintString range(int min, int max) {
		PropertyConstraintString c = new PropertyConstraintString();
		c.setMinLength(min);
		c.setMaxLength(max);
		return c;
	}

	@Test
	void lengthWithinBoundsInclusive() {
		PropertyConstraintString c = range(2, 4);
		assertFalse(c.canSet("a", 0));
		assertTrue(c.canSet("ab", 0));
		assertTrue(c.canSet("abcd", 0));
		assertFalse(c.canSet("abcde", 0));
		assertFalse(c.canSet(Integer.valueOf(12), 0));
		assertFalse(c.canSet(null, 0));
	}

	@Test
	void maxBelowMinMeansUnbounded() {
		PropertyConstraintString c = range(1, 0);
		// With max 0 below min 1, the empty string still fails the minimum, while 10000 characters
		// pass.
		assertFalse(c.canSet("", 0));
		assertTrue(c.canSet("x".repeat(10000), 0));
		assertTrue(range(0, -1).canSet("", 0));
	}
}
