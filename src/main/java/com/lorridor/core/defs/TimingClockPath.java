package com.lorridor.core.defs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The way from a clock source to the timer counter (extra value 4 of a
 * {@link com.lorridor.core.items.TimingItem}), per speed mode and per value of the values table (0 = init
 * value, then the interval limits or the list values). A path either has rows or an error message.
 */
public class TimingClockPath {

	/**
	 * One element of the path: a clock source, a prescaler or the counter.
	 */
	public static class TimingClockPathRow {
		/** Image path of the element (SharedPEImages). */
		public String icon;
		/** Element name. */
		public String name;
		/** Tooltip, "" = the name. */
		public String hint;
		/** Prescaler value (the counter's tick count), "" for a clock source. */
		public String prescVal;
		/** Frequency at the element's output in Hz, 0 = none. */
		public double outputFreq;

		public TimingClockPathRow(String icon, String name, String hint, String prescVal, double outputFreq) {
			this.icon = icon;
			this.name = name;
			this.hint = hint == null ? "" : hint; //$NON-NLS-1$
			this.prescVal = prescVal;
			this.outputFreq = outputFreq;
		}
	}

	/** Message of a value index that has neither rows nor an error. */
	private static final String NO_VALUE = "No timing value is set in this row."; //$NON-NLS-1$

	private final Map<String, ArrayList<TimingClockPathRow>> paths = new HashMap<String, ArrayList<TimingClockPathRow>>();

	private final Map<String, String> errors = new HashMap<String, String>();

	private static String key(int speedMode, int valueIndex) {
		return speedMode + ":" + valueIndex; //$NON-NLS-1$
	}

	/**
	 * Sets the rows of a path.
	 */
	public void setClockPath(int speedMode, int valueIndex, ArrayList<TimingClockPathRow> rows) {
		paths.put(key(speedMode, valueIndex), rows);
		errors.remove(key(speedMode, valueIndex));
	}

	/**
	 * Marks a path as wrong.
	 */
	public void setClockPathError(int speedMode, int valueIndex, String message) {
		errors.put(key(speedMode, valueIndex), message);
	}

	/**
	 * @return the rows (ArrayList of {@link TimingClockPathRow}) of the path, null when it has none
	 */
	public Object getClockPath(Types.TSpeedMode mode, int valueIndex) {
		return paths.get(key(mode.ordinal(), valueIndex));
	}

	/**
	 * @return true when the path has an error or no rows
	 */
	public boolean isErrorInClockPath(Types.TSpeedMode mode, int valueIndex) {
		String k = key(mode.ordinal(), valueIndex);
		return errors.containsKey(k) || !paths.containsKey(k);
	}

	/**
	 * @return the error of the path, null when it has rows and no error
	 */
	public String getClockPathErrorMessage(Types.TSpeedMode mode, int valueIndex) {
		String k = key(mode.ordinal(), valueIndex);
		if (errors.containsKey(k)) {
			return errors.get(k);
		}
		return paths.containsKey(k) ? null : NO_VALUE;
	}
}
