/*
 * Tests how IntegerItem parses and writes text in several radixes, how it checks ranges, and how
 * it handles automatic and default values. AddrItem memory areas are tested here too. The static
 * item helper builds any InspItem from an XML string, and the other item tests reuse it.
 */
package com.lorridor.core.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorridor.core.items.IntegerItem.Radix;

import java.io.StringReader;
import java.math.BigInteger;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class IntegerItemTest {

	/**
	 * Parses the text with JDOM and passes the root element to InspItem.create. Each caller casts
	 * the result to the expected subclass, so a wrong element name fails with ClassCastException.
	 */
	static InspItem item(String xml) throws Exception {
		return InspItem.create(new SAXBuilder().build(new StringReader(xml)).getRootElement());
	}

	@Test
	void textIsReadAndWrittenInTheCurrentRadix() throws Exception {
		// The value '0x1f' is read as hex and written back with upper-case digits.
		// setExtraValue("20") is read as decimal, giving 32.
		IntegerItem i = (IntegerItem) item("<IntegerItem symbol='A' value='0x1f' radix='HEX' radixes='BIN,OCT,HEX'/>");
		assertEquals("0x1F", i.getText());
		i.setExtraValue("20");
		assertEquals(BigInteger.valueOf(32), i.getValue());
		// Text with another radix prefix is accepted ("0b11" is 3) and is still shown in the
		// current radix, hex.
		i.setText("0b11");
		assertEquals("0x3", i.getText());
		i.setRadix(Radix.OCT);
		assertEquals("03", i.getText());
		// In OCT, text without a prefix is read as octal: "17" is 1*8+7 = 15.
		i.setText("17");
		assertEquals(BigInteger.valueOf(15), i.getValue());
		i.setRadix(Radix.BIN);
		assertEquals("0b1111", i.getText());
		i.setRadix(Radix.DEC); // not enabled: ignored
		assertEquals(Radix.BIN, i.getRadix());
		// A negative hex value keeps its sign when shown in binary: -0x10 is -16, which is
		// -0b10000.
		i.setText("-0x10");
		assertEquals("-0b10000", i.getText());
	}

	@Test
	void outOfRangeIsAnErrorUnlessAccepted() throws Exception {
		IntegerItem i = (IntegerItem) item("<IntegerItem symbol='A' value='5' min='0' max='0xFF'/>");
		assertEquals(0, i.getStatus());
		// 256 is above max 0xFF. The item keeps the text as typed and reports the range in
		// decimal.
		i.setText("256");
		assertEquals(1, i.getStatus());
		assertEquals("Value out of range 0..255", i.getErrorText());
		assertEquals("256", i.getText());
		i.setText("abc");
		assertEquals("Invalid number: abc", i.getErrorText());

		// With max='-1' the range is open at the top, so 1000000 passes and only the min bound is
		// reported.
		IntegerItem open = (IntegerItem) item("<IntegerItem symbol='B' value='1000000' min='10' max='-1'/>");
		assertNull(open.getErrorText());
		open.setText("9");
		assertEquals("Value must be at least 10", open.getErrorText());
	}

	@Test
	void automaticAndDefaultValue() throws Exception {
		IntegerItem i = (IntegerItem) item("<IntegerItem symbol='A' value='7' auto='0x40' default='10'/>");
		// auto='0x40' gives 64, shown in decimal because no radix is set. Typing an ordinary value
		// afterwards clears the automatic flag.
		i.setExtraValue(CommonStrings.AUTOMATIC_ITEM_VALUE);
		assertTrue(i.isAutomaticValueAssigned());
		assertEquals("64", i.getText());
		i.setText("9");
		assertFalse(i.isAutomaticValueAssigned());
		i.setRadix(Radix.HEX);
		// The default 10 is written in the radix current at restore time, hex, so it shows as 0xA.
		i.restoreDefaultValue();
		assertEquals("0xA", i.getText());

		IntegerItem noAuto = (IntegerItem) item("<IntegerItem symbol='B' value='1'/>");
		// Without an auto attribute, the automatic marker is rejected as text.
		noAuto.setText(CommonStrings.AUTOMATIC_ITEM_VALUE);
		assertEquals(1, noAuto.getStatus());
	}

	@Test
	void addressArea() throws Exception {
		AddrItem a = (AddrItem) item("<AddrItem symbol='A' value='0x100' radix='HEX' areas='Flash,RAM'/>");
		assertEquals("0x100", a.getUI_Text());
		// The area must be one of the areas list. A valid area clears the error and prefixes the
		// UI text with the area name and a dot.
		a.setArea("ROM");
		assertEquals("Unknown memory area ROM, allowed: Flash, RAM", a.getErrorText());
		a.setArea("RAM");
		assertEquals("RAM.0x100", a.getUI_Text());
		assertNull(a.getErrorText());
	}
}
