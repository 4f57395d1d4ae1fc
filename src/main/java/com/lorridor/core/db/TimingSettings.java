package com.lorridor.core.db;

import com.lorridor.core.defs.Types;
import com.lorridor.utils.number.NumberFormatter;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the user asks of a timing property (extra value 0 of a {@link com.lorridor.core.items.TimingItem}):
 * the init value, the runtime setting (fixed value, interval, list of values) with its limits or values,
 * the allowed error, the minimal timer ticks, automatic selection and, per speed mode, the requested clock
 * source, prescaler and external prescaler. The timing dialog edits the public fields in place and sends the
 * object back with setExtraValue; a clone is kept for Cancel.
 * <p>
 * Values are texts "&lt;number&gt; &lt;unit&gt;", e.g. "10 ms", or "Auto select". Per speed mode requests
 * are a Long (-1 = auto select, or a numeric option such as a prescaler value) or a String (an option name).
 */
public class TimingSettings implements Cloneable {

	/** Tick units: ticks of the reference clock and ticks of the timer counter. */
	public static final String[] STR_UNITS_TICKS = { "ticks", "timer-ticks" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** Frequency units, each 1000 times the previous one. */
	public static final String[] STR_UNITS_FREQ = { "Hz", "kHz", "MHz" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** Bit-rate units, each 1000 times the previous one. */
	public static final String[] STR_UNITS_BITS = { "bit/s", "kbit/s" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** Time units, each 1000 times the previous one. */
	public static final String[] STR_UNITS_TIME = { "\u00b5s", "ms", "sec" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** A number at the start of a value text, the rest is the unit. */
	private static final Pattern NUMBER_AND_UNIT = Pattern.compile("^\\s*([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)\\s*(.*?)\\s*$"); //$NON-NLS-1$

	/** Kind of timing item. */
	public Types.TTimingType timingType;

	/** 0 = fixed value, 1 = interval, 2 = list of values. */
	public int runtimeSetting;

	/** Init value text "&lt;number&gt; &lt;unit&gt;" or "Auto select". */
	public String initValue = ""; //$NON-NLS-1$

	/** The value is chosen automatically. */
	public boolean initValueAutomatic;

	/** Automatic selection is allowed for this item. */
	public boolean allowAutomaticValue;

	/** Values of the list of values (modes 1..n), may be null. */
	public String[] listOfValues;

	/** Allowed error, in percent when {@link #precInProc}, otherwise in the unit of the init value. */
	public double precision = 5;

	/** {@link #precision} is in percent. */
	public boolean precInProc = true;

	/** Unit of the init value, as last seen by the timing computation. */
	public String unitText = ""; //$NON-NLS-1$

	/** Default unit of the item ("" = none). */
	public String defaultUnit = ""; //$NON-NLS-1$

	/** Minimal count of timer ticks; negative = not applicable. */
	public BigInteger minCounterTicks = BigInteger.valueOf(-1);

	/** HTML hint of the minimal timer ticks; null = the setting is not offered. */
	public String minCounterTicksHint;

	/** Per speed mode requested clock source: Long (-1 = auto select) or String. */
	public Object[] reqSrcClkPresc = new Object[0];

	/** Per speed mode requested prescaler: Long (-1 = auto select) or String. */
	public Object[] reqDevPresc = new Object[0];

	/** Per speed mode requested external prescaler: Long (-1 = auto select) or String. */
	public Object[] reqExtCompPresc = new Object[0];

	/**
	 * Per speed mode enable flag of the item's own clock configuration control ([mode][0]). The entries are
	 * null when the item has no such control (every speed mode is then enabled).
	 */
	public Boolean[][] enabledClkCnfgs = new Boolean[0][];

	private String lowLimit = ""; //$NON-NLS-1$

	private String highLimit = ""; //$NON-NLS-1$

	private Vector<String> unitsTable;

	/**
	 * @param timingType kind of timing item
	 * @param units units allowed for the item
	 */
	public TimingSettings(Types.TTimingType timingType, Collection<String> units) {
		this.timingType = timingType;
		this.unitsTable = new Vector<String>(units);
	}

	/**
	 * Splits a value text into its number text and unit.
	 * @param text "&lt;number&gt; &lt;unit&gt;", the unit may be missing
	 * @param defaultValue number used when the text is empty (NaN gives an empty number text)
	 * @param defaultUnit unit used when the text has none
	 * @return {number text (parseable by Double.parseDouble, "" when there is none), unit}
	 */
	public String[] parseNumberValue(String text, double defaultValue, String defaultUnit) {
		String unit = normalizeUnit(defaultUnit);
		if (text == null || text.trim().length() == 0) {
			return new String[] { Double.isNaN(defaultValue) ? "" : NumberFormatter.formatDoubleValue(defaultValue), unit }; //$NON-NLS-1$
		}
		Matcher m = NUMBER_AND_UNIT.matcher(text);
		if (!m.matches()) {
			return new String[] { "", unit }; //$NON-NLS-1$
		}
		String u = m.group(2);
		return new String[] { m.group(1), u.length() == 0 ? unit : normalizeUnit(u) };
	}

	/**
	 * @return the default unit of the item, "" when none
	 */
	public String getDefaultUnit() {
		return defaultUnit == null ? "" : defaultUnit; //$NON-NLS-1$
	}

	/**
	 * @return the units allowed for the item (a copy)
	 */
	public Vector<String> getUnitsTable() {
		return new Vector<String>(unitsTable);
	}

	public String getLowLimit() {
		return lowLimit;
	}

	public void setLowLimit(String text) {
		lowLimit = text == null ? "" : text; //$NON-NLS-1$
	}

	public String getHighLimit() {
		return highLimit;
	}

	public void setHighLimit(String text) {
		highLimit = text == null ? "" : text; //$NON-NLS-1$
	}

	/**
	 * @return true when the item has its own enable control for each clock configuration
	 */
	public boolean containsItemSpecificClockCfgControl() {
		if (enabledClkCnfgs != null) {
			for (Boolean[] flags : enabledClkCnfgs) {
				if (flags != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tells whether the item's clock configuration is enabled for an entry of the possible settings.
	 * @param speedModeIndex index into {@link TimingPossibilities#speedModesNames}: 0 = all clock
	 *            configurations (enabled when any is), i = speed mode i-1
	 * @return false only when the item's own control disables it
	 */
	public boolean isItemSpecificClockCfgEnabled(int speedModeIndex) {
		if (!containsItemSpecificClockCfgControl() || speedModeIndex < 0) {
			return true;
		}
		if (speedModeIndex == 0) {
			for (Boolean[] flags : enabledClkCnfgs) {
				if (isEnabled(flags)) {
					return true;
				}
			}
			return enabledClkCnfgs.length == 0;
		}
		return speedModeIndex > enabledClkCnfgs.length || isEnabled(enabledClkCnfgs[speedModeIndex - 1]);
	}

	private static boolean isEnabled(Boolean[] flags) {
		return flags == null || flags.length == 0 || flags[0] == null || flags[0].booleanValue();
	}

	/**
	 * Copy with its own arrays, so that edits of the copy leave this object as it is.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		TimingSettings copy = (TimingSettings) super.clone();
		copy.listOfValues = listOfValues == null ? null : listOfValues.clone();
		copy.reqSrcClkPresc = reqSrcClkPresc == null ? null : reqSrcClkPresc.clone();
		copy.reqDevPresc = reqDevPresc == null ? null : reqDevPresc.clone();
		copy.reqExtCompPresc = reqExtCompPresc == null ? null : reqExtCompPresc.clone();
		if (enabledClkCnfgs != null) {
			copy.enabledClkCnfgs = new Boolean[enabledClkCnfgs.length][];
			for (int i = 0; i < enabledClkCnfgs.length; i++) {
				copy.enabledClkCnfgs[i] = enabledClkCnfgs[i] == null ? null : enabledClkCnfgs[i].clone();
			}
		}
		copy.unitsTable = new Vector<String>(unitsTable);
		return copy;
	}

	/**
	 * Spelling variants of the units: "us" and the Greek mu give the micro sign, "s" gives "sec"; other
	 * units are matched to the known ones ignoring case.
	 */
	private static String normalizeUnit(String unit) {
		if (unit == null) {
			return ""; //$NON-NLS-1$
		}
		String u = unit.trim();
		if ("us".equals(u) || "\u03bcs".equals(u)) { //$NON-NLS-1$ //$NON-NLS-2$
			return "\u00b5s"; //$NON-NLS-1$
		}
		if ("s".equals(u)) { //$NON-NLS-1$
			return "sec"; //$NON-NLS-1$
		}
		for (String[] known : new String[][] { STR_UNITS_TIME, STR_UNITS_FREQ, STR_UNITS_BITS, STR_UNITS_TICKS, { "baud" } }) { //$NON-NLS-1$
			for (String k : known) {
				if (k.equalsIgnoreCase(u)) {
					return k;
				}
			}
		}
		return u;
	}
}
