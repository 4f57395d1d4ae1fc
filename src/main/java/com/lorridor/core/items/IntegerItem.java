package com.lorridor.core.items;

import java.math.BigInteger;
import java.util.EnumSet;

import org.jdom.Element;

/**
 * An integer value with a range and a display radix. The text of the value is written in the
 * current radix (binary {@code 0b101}, octal {@code 017}, decimal {@code 15}, hexadecimal
 * {@code 0xF}); text without a 0x/0b prefix is read in the current radix. A value outside
 * [min, max] (a max below the min means no upper bound) puts the item in error unless the item
 * accepts values outside its range; so does text that is no number.
 */
public class IntegerItem extends InspItem
{
	/**
	 * The display radixes, in the order binary, octal, decimal, hexadecimal.
	 */
	public enum Radix
	{
		BIN(2, "0b"), //$NON-NLS-1$
		OCT(8, "0"), //$NON-NLS-1$
		DEC(10, ""), //$NON-NLS-1$
		HEX(16, "0x"); //$NON-NLS-1$

		private final int base;
		private final String prefix;

		private Radix(int base, String prefix)
		{
			this.base = base;
			this.prefix = prefix;
		}

		/**
		 * @return the radix following this one (cyclically) among the enabled radixes, or this one
		 *         when no other is enabled
		 */
		public Radix nextEnabled(EnumSet<Radix> enabled)
		{
			Radix[] all = values();
			for (int i = 1; i <= all.length; i++) {
				Radix r = all[(ordinal() + i) % all.length];
				if (enabled.contains(r))
					return r;
			}
			return this;
		}

		/**
		 * Writes a value in this radix.
		 */
		public String format(BigInteger value)
		{
			String digits = value.abs().toString(base).toUpperCase();
			if (this == OCT && value.signum() == 0)
				return "0"; //$NON-NLS-1$
			return (value.signum() < 0 ? "-" : "") + prefix + digits; //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Reads a value: a 0x or 0b prefix selects its radix, other text is read in this radix.
		 * 
		 * @return the value, or null when the text is no number
		 */
		public BigInteger parse(String text)
		{
			String s = text.trim();
			boolean negative = s.startsWith("-"); //$NON-NLS-1$
			if (negative || s.startsWith("+")) //$NON-NLS-1$
				s = s.substring(1);
			int b = base;
			String lower = s.toLowerCase();
			if (lower.startsWith("0x")) { //$NON-NLS-1$
				b = 16;
				s = s.substring(2);
			} else if (lower.startsWith("0b")) { //$NON-NLS-1$
				b = 2;
				s = s.substring(2);
			}
			if (s.isEmpty() || s.startsWith("-") || s.startsWith("+")) //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			try {
				BigInteger v = new BigInteger(s, b);
				return negative ? v.negate() : v;
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	private BigInteger value = BigInteger.ZERO;
	private BigInteger minValue = BigInteger.valueOf(Long.MIN_VALUE);
	private BigInteger maxValue = BigInteger.valueOf(Long.MAX_VALUE);
	private boolean acceptOutside = false;
	private Radix radix = Radix.DEC;
	private EnumSet<Radix> enabledRadixes = EnumSet.allOf(Radix.class);
	/** The default value, null when there is none or it is no number. */
	private BigInteger defaultValue;

	public IntegerItem()
	{
		text = "0"; //$NON-NLS-1$
	}

	@Override
	protected void load(Element e)
	{
		String min = e.getAttributeValue("min"); //$NON-NLS-1$
		if (min != null)
			minValue = Radix.DEC.parse(min);
		String max = e.getAttributeValue("max"); //$NON-NLS-1$
		if (max != null)
			maxValue = Radix.DEC.parse(max);
		if (minValue == null || maxValue == null)
			throw new IllegalArgumentException("Bad range of item " + e.getAttributeValue("symbol")); //$NON-NLS-1$ //$NON-NLS-2$
		acceptOutside = bool(e, "acceptOutside", false); //$NON-NLS-1$
		String radixes = e.getAttributeValue("radixes"); //$NON-NLS-1$
		if (radixes != null) {
			enabledRadixes = EnumSet.noneOf(Radix.class);
			for (String r : radixes.split(",")) //$NON-NLS-1$
				enabledRadixes.add(Radix.valueOf(r.trim()));
		}
		radix = Radix.valueOf(e.getAttributeValue("radix", enabledRadixes.contains(Radix.DEC) //$NON-NLS-1$
				? "DEC" : enabledRadixes.iterator().next().name())); //$NON-NLS-1$
		super.load(e);
		defaultValue = defaultText == null ? null : radix.parse(defaultText);
	}

	@Override
	protected void save(Element e)
	{
		super.save(e);
		e.setAttribute("min", minValue.toString()); //$NON-NLS-1$
		e.setAttribute("max", maxValue.toString()); //$NON-NLS-1$
		setBool(e, "acceptOutside", acceptOutside, false); //$NON-NLS-1$
		e.setAttribute("radix", radix.name()); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		for (Radix r : enabledRadixes)
			sb.append(sb.length() > 0 ? "," : "").append(r.name()); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("radixes", sb.toString()); //$NON-NLS-1$
		if (defaultValue != null)
			e.setAttribute("default", radix.format(defaultValue)); //$NON-NLS-1$
	}

	/**
	 * Sets the default value, written in the current radix.
	 */
	@Override
	public void restoreDefaultValue()
	{
		if (defaultValue != null)
			setText(radix.format(defaultValue));
		else
			super.restoreDefaultValue();
	}

	@Override
	protected void assignText(String newText)
	{
		text = newText.trim();
		value = radix.parse(text);
		if (value != null)
			text = radix.format(value);
	}

	@Override
	public String getText()
	{
		if (isAutomaticValueAssigned()) {
			BigInteger auto = Radix.DEC.parse(automaticValue);
			return auto != null ? radix.format(auto) : automaticValue;
		}
		return text;
	}

	@Override
	protected String checkValue()
	{
		BigInteger v = getValue();
		if (v == null)
			return "Invalid number: " + getText(); //$NON-NLS-1$
		if (acceptOutside || isInRange(v))
			return null;
		if (maxValue.compareTo(minValue) < 0)
			return "Value must be at least " + radix.format(minValue); //$NON-NLS-1$
		return "Value out of range " + radix.format(minValue) + ".." + radix.format(maxValue); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean isInRange(BigInteger v)
	{
		return v.compareTo(minValue) >= 0 && (maxValue.compareTo(minValue) < 0 || v.compareTo(maxValue) <= 0);
	}

	/**
	 * @return the value (the automatic one when assigned), null when the text is no number
	 */
	public BigInteger getValue()
	{
		if (isAutomaticValueAssigned())
			return Radix.DEC.parse(automaticValue);
		return value;
	}

	public BigInteger getMinimalValue()
	{
		return minValue;
	}

	/**
	 * @return the upper bound; below the minimum it means no upper bound
	 */
	public BigInteger getMaximumValue()
	{
		return maxValue;
	}

	/**
	 * @return true when values outside the range are no error
	 */
	public boolean acceptValueOutsideSpecifiedRange()
	{
		return acceptOutside;
	}

	public Radix getRadix()
	{
		return radix;
	}

	/**
	 * Switches the display radix; the text is rewritten in it. A radix that is not enabled is
	 * ignored.
	 */
	public void setRadix(Radix newRadix)
	{
		if (newRadix == null || newRadix == radix || !enabledRadixes.contains(newRadix))
			return;
		radix = newRadix;
		if (value != null)
			text = radix.format(value);
		changed();
	}

	public EnumSet<Radix> getEnabledRadixes()
	{
		return EnumSet.copyOf(enabledRadixes);
	}

	public Radix[] getEnabledRadixList()
	{
		return enabledRadixes.toArray(new Radix[enabledRadixes.size()]);
	}
}
