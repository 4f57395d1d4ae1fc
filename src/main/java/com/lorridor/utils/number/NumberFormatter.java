package com.lorridor.utils.number;

import com.lorridor.utils.NonNull;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.security.InvalidParameterException;
import java.util.regex.Pattern;

/**
 * Parsing and formatting of numbers for the property views, their constraints and the timing dialog.
 * <p>
 * Real numbers are written in decimal with an optional sign, fraction and exponent ("1", "-0.25",
 * "1.5e3", "2E-6"). Texts made by {@link #formatDoubleValue(double)} are read back by
 * {@link #valueToDouble(Object)} to the same value.
 */
public final class NumberFormatter {

	/** Decimal real number, with optional sign, fraction and exponent. */
	private static final Pattern REAL_NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"); //$NON-NLS-1$

	/**
	 * Significant digits kept by the "nice" formats; it drops the noise of binary floating point
	 * arithmetic (0.1 * 3 is shown as 0.3).
	 */
	private static final MathContext NICE_DIGITS = new MathContext(12, RoundingMode.HALF_EVEN);

	/** Numbers at least this large (in magnitude) are written with an exponent. */
	private static final BigDecimal PLAIN_HIGH = BigDecimal.ONE.scaleByPowerOfTen(15);

	/** Numbers smaller than this (in magnitude, and not zero) are written with an exponent. */
	private static final BigDecimal PLAIN_LOW = BigDecimal.ONE.scaleByPowerOfTen(-6);

	/** Decimals shown by {@link #formatWithBestUnits(double, String, String[], boolean)}. */
	private static final int DEFAULT_UNIT_DECIMALS = 6;

	/** Unit prefixes and their powers of ten. */
	private static final String PREFIXES = "pnu\u00b5mkMG"; //$NON-NLS-1$
	private static final int[] PREFIX_EXPONENTS = { -12, -9, -6, -6, -3, 3, 6, 9 };

	private NumberFormatter() {
	}

	/**
	 * Reads a real number.
	 * @param value a {@link String} in the decimal form described at the class, or a {@link Number}
	 * @return the value
	 * @throws NumberFormatException when the text is no such number or lies outside the range of double
	 * @throws InvalidParameterException when the value is neither a String nor a Number
	 */
	public static double valueToDouble(Object value) {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (!(value instanceof String))
			throw new InvalidParameterException("Not a number: " + value); //$NON-NLS-1$
		String text = ((String) value).trim();
		if (!REAL_NUMBER.matcher(text).matches())
			throw new NumberFormatException("Not a real number: \"" + text + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		double result = Double.parseDouble(text);
		if (Double.isInfinite(result))
			throw new NumberFormatException("Number out of range: " + text); //$NON-NLS-1$
		return result;
	}

	/**
	 * Formats the value of a real number property: the shortest decimal text that reads back to the
	 * same double, with no trailing zeros ("2" for 2.0, "0.1", "1.5E+20" for large and "1E-7" for small
	 * magnitudes).
	 * @param value the value
	 * @return the text
	 */
	public static @NonNull String formatDoubleValue(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		return toText(BigDecimal.valueOf(value));
	}

	/**
	 * Formats a number compactly: rounded to 12 significant digits, without trailing zeros
	 * ("115200", "0.3", "2.5").
	 * @param value the value
	 * @return the text
	 */
	public static @NonNull String formatDoubleToNiceString(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		return toText(nice(value));
	}

	/**
	 * Formats a number with at most the given number of decimals, without trailing zeros. The value is
	 * first freed of floating point noise as in {@link #formatDoubleToNiceString(double)}, then rounded
	 * to the decimals with the given mode (e.g. 2.0000000000000004 with FLOOR stays 2).
	 * @param value the value
	 * @param decimals the number of decimals kept
	 * @param mode how the dropped decimals are rounded
	 * @return the text
	 */
	public static @NonNull String formatDoubleToNiceString(double value, int decimals, RoundingMode mode) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		return toText(nice(value).setScale(decimals, mode));
	}

	/**
	 * Formats a value given in a base unit with the unit of the list that suits it best, with up to six
	 * decimals, e.g. 115207.37 "bit/s" with units {"bit/s", "kbit/s"} gives "115.207373 kbit/s".
	 * @see #formatWithBestUnits(double, int, String, String[], boolean)
	 */
	public static @NonNull String formatWithBestUnits(double value, String baseUnit, String[] units, boolean roundDown) {
		return formatWithBestUnits(value, DEFAULT_UNIT_DECIMALS, baseUnit, units, roundDown);
	}

	/**
	 * Formats a value given in a base unit with the unit of the list that suits it best: the largest unit
	 * in which the rounded value is at least 1, else the smallest unit. Units are related by their decimal
	 * prefixes (p, n, u or \u00b5, m, k, M, G) before a common unit name ("s" and "sec" are the same),
	 * e.g. "\u00b5s", "ms", "sec" or "Hz", "kHz", "MHz"; units of the list that do not relate to the base
	 * unit are not used. The number and the unit are separated by a space.
	 * @param value the value in the base unit
	 * @param precision the number of decimals kept (trailing zeros are dropped)
	 * @param baseUnit the unit of the value
	 * @param units the units to choose from
	 * @param roundDown round the dropped decimals down (floor) instead of to the nearest
	 * @return the text, e.g. "100 \u00b5s" or "2 MHz"
	 */
	public static @NonNull String formatWithBestUnits(double value, int precision, String baseUnit, String[] units, boolean roundDown) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value) + " " + baseUnit; //$NON-NLS-1$
		RoundingMode mode = roundDown ? RoundingMode.FLOOR : RoundingMode.HALF_EVEN;
		BigDecimal inBase = nice(value);
		String bestUnit = baseUnit;
		BigDecimal bestValue = inBase.setScale(precision, mode);
		if (inBase.signum() != 0 && units != null) {
			int bestExponent = Integer.MIN_VALUE;
			String smallestUnit = null;
			int smallestExponent = Integer.MAX_VALUE;
			BigDecimal smallestValue = null;
			for (String unit : units) {
				Integer exponent = relativeExponent(unit, baseUnit);
				if (exponent == null)
					continue;
				BigDecimal inUnit = inBase.scaleByPowerOfTen(-exponent.intValue()).setScale(precision, mode);
				if (inUnit.abs().compareTo(BigDecimal.ONE) >= 0 && exponent.intValue() > bestExponent) {
					bestExponent = exponent.intValue();
					bestUnit = unit;
					bestValue = inUnit;
				}
				if (exponent.intValue() < smallestExponent) {
					smallestExponent = exponent.intValue();
					smallestUnit = unit;
					smallestValue = inUnit;
				}
			}
			if (bestExponent == Integer.MIN_VALUE && smallestUnit != null) {
				bestUnit = smallestUnit;
				bestValue = smallestValue;
			}
		}
		return toText(bestValue) + " " + bestUnit; //$NON-NLS-1$
	}

	/** The value as a decimal rounded to {@link #NICE_DIGITS}. */
	private static BigDecimal nice(double value) {
		return new BigDecimal(value).round(NICE_DIGITS);
	}

	/** Decimal text without trailing zeros; plain within the usual magnitudes, else with an exponent. */
	private static @NonNull String toText(BigDecimal value) {
		BigDecimal stripped = value.stripTrailingZeros();
		if (stripped.signum() == 0)
			return "0"; //$NON-NLS-1$
		BigDecimal magnitude = stripped.abs();
		if (magnitude.compareTo(PLAIN_HIGH) >= 0 || magnitude.compareTo(PLAIN_LOW) < 0)
			return stripped.toString();
		return stripped.toPlainString();
	}

	/**
	 * Power of ten by which <code>unit</code> is larger than <code>baseUnit</code> (3 for "kHz" against
	 * "Hz"), or <code>null</code> when the two units do not share a unit name.
	 */
	private static Integer relativeExponent(String unit, String baseUnit) {
		if (unit == null || baseUnit == null)
			return null;
		if (unit.equals(baseUnit))
			return Integer.valueOf(0);
		for (int u = 0; u < 2; u++) {
			String unitName = unitName(unit, u == 1);
			if (unitName == null)
				continue;
			for (int b = 0; b < 2; b++) {
				String baseName = unitName(baseUnit, b == 1);
				if (unitName.equals(baseName))
					return Integer.valueOf(prefixExponent(unit, u == 1) - prefixExponent(baseUnit, b == 1));
			}
		}
		return null;
	}

	/** The unit name without (or with) its first character read as a prefix; null when it has no prefix. */
	private static String unitName(String unit, boolean prefixed) {
		String name = unit;
		if (prefixed) {
			if (unit.length() < 2 || PREFIXES.indexOf(unit.charAt(0)) < 0)
				return null;
			name = unit.substring(1);
		}
		return "sec".equals(name) ? "s" : name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int prefixExponent(String unit, boolean prefixed) {
		return prefixed ? PREFIX_EXPONENTS[PREFIXES.indexOf(unit.charAt(0))] : 0;
	}
}
