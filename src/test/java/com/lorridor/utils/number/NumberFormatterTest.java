/*
 * Checks NumberFormatter's exact text round trip for reals, its short rounded decimal strings, and
 * its choice of display unit from a list.
 */
package com.lorridor.utils.number;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.RoundingMode;
import java.security.InvalidParameterException;

import org.junit.jupiter.api.Test;

class NumberFormatterTest {

	@Test
	void realValueTextReadsBackToTheSameValue() {
		// 0.1 + 0.2 is 0.30000000000000004, so this round trip holds only if the text keeps every
		// digit needed.
		for (double value : new double[] { 2.0, -0.1, 0.1 + 0.2, 1.5e20, 1e-7, 123456.789, 0.0 }) {
			String text = NumberFormatter.formatDoubleValue(value);
			assertEquals(value, NumberFormatter.valueToDouble(text), text);
		}
		// Whole values lose the ".0"; 1e-6 is written out, while 1e-7 and 1.5e20 switch to E form
		// with a signed exponent.
		assertEquals("2", NumberFormatter.formatDoubleValue(2.0));
		assertEquals("0.000001", NumberFormatter.formatDoubleValue(1e-6));
		assertEquals("1E-7", NumberFormatter.formatDoubleValue(1e-7));
		assertEquals("1.5E+20", NumberFormatter.formatDoubleValue(1.5e20));
		assertThrows(InvalidParameterException.class, () -> NumberFormatter.valueToDouble(null));
	}

	@Test
	void niceStringsDropNoiseAndRoundAsAsked() {
		assertEquals("0.3", NumberFormatter.formatDoubleToNiceString(0.1 + 0.2));
		assertEquals("115207", NumberFormatter.formatDoubleToNiceString(115207L));
		assertEquals("-2.5", NumberFormatter.formatDoubleToNiceString(-2.5));
		// 0.1 * 30 is 3.0000000000000004; rounding down at six decimals leaves 3 with no trailing
		// point.
		assertEquals("3", NumberFormatter.formatDoubleToNiceString(0.1 * 30, 6, RoundingMode.FLOOR));
		assertEquals("0.666666", NumberFormatter.formatDoubleToNiceString(2.0 / 3, 6, RoundingMode.FLOOR));
		assertEquals("0.666667", NumberFormatter.formatDoubleToNiceString(2.0 / 3, 6, RoundingMode.HALF_EVEN));
	}

	@Test
	void bestUnitIsTheLargestGivingAtLeastOne() {
		String[] time = { "sec", "ms", "\u00b5s", "ns" };
		assertEquals("100 \u00b5s", NumberFormatter.formatWithBestUnits(100, "\u00b5s", time, false));
		assertEquals("5 sec", NumberFormatter.formatWithBestUnits(5e6, "\u00b5s", time, false));
		assertEquals("250 ns", NumberFormatter.formatWithBestUnits(0.25, "\u00b5s", time, false));
		// The last argument true cuts 1666.666... µs to 1.666666 ms, while false rounds it to
		// 1.666667.
		assertEquals("1.666666 ms", NumberFormatter.formatWithBestUnits(5000.0 / 3, "\u00b5s", time, true));
		assertEquals("1.666667 ms", NumberFormatter.formatWithBestUnits(5000.0 / 3, "\u00b5s", time, false));
		// rounding up to the next unit picks that unit
		assertEquals("1 ms", NumberFormatter.formatWithBestUnits(999.9999999, "\u00b5s", time, false));
		// smaller than the smallest unit
		assertEquals("0.5 ns", NumberFormatter.formatWithBestUnits(0.0005, "\u00b5s", time, false));

		// Units are listed from small to large, the reverse of the time list, and 2000 kHz still
		// becomes 2 MHz.
		String[] freq = { "Hz", "kHz", "MHz" };
		assertEquals("2 MHz", NumberFormatter.formatWithBestUnits(2000, "kHz", freq, false));
		assertEquals("32.768 kHz", NumberFormatter.formatWithBestUnits(32768, 3, "Hz", freq, false));
		// With 3 as the extra argument, 8e6 / 69.44 ≈ 115207.37 bit/s shows three decimals,
		// 115.207 kbit/s, where calls without it show six.
		assertEquals("115.207 kbit/s", NumberFormatter.formatWithBestUnits(8e6 / 69.44, 3, "bit/s", new String[] { "bit/s", "kbit/s" }, false));
		assertEquals("0 Hz", NumberFormatter.formatWithBestUnits(0, 3, "Hz", freq, false));
	}
}
