/*
 * Checks that the integer constraint takes decimal, lowercase 0x and 0b texts and Integer or Long
 * objects only inside its inclusive BigInteger range. It rejects a Double, and a maximum below the
 * minimum leaves no upper bound.
 */
package com.lorridor.ui.inspector.properties.constraints;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class PropertyConstraintNumberTest {

	private static PropertyConstraintNumber range(long min, long max) {
		PropertyConstraintNumber c = new PropertyConstraintNumber();
		c.setMinValue(BigInteger.valueOf(min));
		c.setMaxValue(BigInteger.valueOf(max));
		return c;
	}

	@Test
	void prefixesAndBounds() {
		PropertyConstraintNumber c = range(0, 31);
		assertTrue(c.canSet("31", 0));
		assertTrue(c.canSet("0x1f", 0));
		assertTrue(c.canSet("0b11111", 0));
		// 0x20 is 32, one past the maximum of 31.
		assertFalse(c.canSet("0x20", 0));
		assertFalse(c.canSet("-1", 0));
		assertFalse(c.canSet("0X1F", 0));
		assertFalse(c.canSet("0x", 0));
		assertTrue(c.canSet(Integer.valueOf(5), 0));
		assertFalse(c.canSet(Double.valueOf(5), 0));
	}

	@Test
	void maxBelowMinMeansUnbounded() {
		PropertyConstraintNumber c = range(10, -1);
		// A 30-digit value far past long range passes, while 9 is still under the minimum of 10.
		assertTrue(c.canSet("123456789012345678901234567890", 0));
		assertFalse(c.canSet(Long.valueOf(9), 0));
	}
}
