/*
 * Checks the real-number constraint on texts and numbers against the inclusive range -1.5 to 2000,
 * with the text formats it accepts and refuses.
 */
package com.lorridor.ui.inspector.properties.constraints;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PropertyConstraintRealNumberTest {

	@Test
	void realNumberTextsAndRange() {
		PropertyConstraintRealNumber c = new PropertyConstraintRealNumber();
		c.setMinValue(-1.5);
		c.setMaxValue(2000);
		assertTrue(c.canSet("1.5", 0));
		assertTrue(c.canSet(" -1.5 ", 0));
		assertTrue(c.canSet("2e3", 0));
		assertTrue(c.canSet(".5", 0));
		assertTrue(c.canSet("+7.", 0));
		// 2.0001E3 is 2000.1, just above the maximum of 2000.
		assertFalse(c.canSet("2.0001E3", 0));
		assertFalse(c.canSet("-1.6", 0));
		assertFalse(c.canSet("", 0));
		assertFalse(c.canSet("1,5", 0));
		assertFalse(c.canSet("1.5d", 0));
		assertFalse(c.canSet("NaN", 0));
		assertFalse(c.canSet("0x10", 0));
		// 1e400 lies beyond the largest double.
		assertFalse(c.canSet("1e400", 0));
		assertTrue(c.canSet(Integer.valueOf(3), 0));
	}
}
