/*
 * Checks that EnumItem accepts or refuses text carrying CommonStrings.CUSTOM_VALUE_PREFIX, and
 * that BoolGroupItem enables or disables its children according to its yes/no text. Each item is
 * built fresh from inline XML through IntegerItemTest.item.
 */
package com.lorridor.core.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EnumItemTest {

	private static final String VALUES = "<value text='low'/><value text='high'/>";

	@Test
	void customValues() throws Exception {
		EnumItem e = (EnumItem) IntegerItemTest.item("<EnumItem symbol='P' value='low' customValues='yes'>" + VALUES + "</EnumItem>");
		e.setText(CommonStrings.CUSTOM_VALUE_PREFIX + "7");
		e.setText(CommonStrings.CUSTOM_VALUE_PREFIX); // an empty custom value keeps the last one
		assertEquals("7", e.getExtraValue(0));
		// Allowing custom values does not relax plain text, which must still be one of the listed
		// values.
		e.setText("medium");
		assertEquals("Value medium is not one of the allowed values", e.getErrorText());

		// Without customValues the prefixed text is refused, and the error text names the item by
		// its name attribute, not by its symbol.
		EnumItem strict = (EnumItem) IntegerItemTest.item("<EnumItem symbol='Q' name='Prio' value='low'>" + VALUES + "</EnumItem>");
		strict.setText(CommonStrings.CUSTOM_VALUE_PREFIX + "9");
		assertEquals("Custom values are not supported by Prio", strict.getErrorText());
	}

	@Test
	void boolGroupChildrenFollowYesNo() throws Exception {
		BoolGroupItem g = (BoolGroupItem) IntegerItemTest.item("<BoolGroupItem symbol='G' value='yes'>"
				+ "<IntegerItem symbol='N' value='99' max='10' min='0'/><StringPred symbol='S'/></BoolGroupItem>");
		InspItem n = g.findBySymbol("N");
		assertTrue(n.isItemEnabled());
		// N holds 99 while its max is 10, so its status is 1 while enabled. It drops to 0 once the
		// group's "no" disables it.
		assertEquals(1, n.getStatus());
		g.setText("no");
		assertFalse(n.isItemEnabled());
		assertFalse(g.findBySymbol("S").isItemEnabled());
		assertEquals(0, n.getStatus());
		g.setText("yes");
		assertTrue(n.isItemEnabled());
	}
}
