package com.lorridor.core.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Values a timing property can take (extra value 1 of a {@link com.lorridor.core.items.TimingItem}), computed
 * from the clock description of the CPU. Entry 0 stands for all enabled clock configurations together, entry
 * i for speed mode i-1.
 * <p>
 * Each entry has rows {from, to, step}: the values from..to in steps of step. They are counted in periods of
 * the entry's {@link #dividedCPUclock} (MHz), so a row value divided by it gives microseconds (entry 0 uses
 * 1 MHz, its rows are microseconds). A typical row is one that the current clock source and prescalers reach.
 * An entry without rows (null) has its reason in {@link #variantsErrorMessages}.
 */
public class TimingPossibilities {

	/** Entry names: "All clock configurations", then one per speed mode. */
	public ArrayList<String> speedModesNames = new ArrayList<String>();

	/** Per entry: why there are no rows, "" when there are. */
	public List<String> variantsErrorMessages = new ArrayList<String>();

	/** Per entry: the clock (MHz) whose periods count the rows. */
	public List<Double> dividedCPUclock = new ArrayList<Double>();

	/** Clock (MHz) of the "ticks" unit. */
	public double tickReferenceClock;

	/** Lowest count of timer-counter ticks. */
	public double timerTicksLo;

	/** Highest count of timer-counter ticks. */
	public double timerTicksHi;

	private final List<ArrayList<double[]>> boundaries = new ArrayList<ArrayList<double[]>>();

	private final List<List<Boolean>> typicalValues = new ArrayList<List<Boolean>>();

	/**
	 * Appends an entry.
	 * @param name entry name
	 * @param clockMHz clock whose periods count the rows
	 * @param rows rows {from, to, step}, null when nothing can be set
	 * @param typical per row: reached with the current clock source and prescalers (null when rows is null)
	 * @param errorMessage why nothing can be set ("" when rows is not null)
	 */
	public void addEntry(String name, double clockMHz, ArrayList<double[]> rows, List<Boolean> typical, String errorMessage) {
		speedModesNames.add(name);
		dividedCPUclock.add(Double.valueOf(clockMHz));
		boundaries.add(rows);
		typicalValues.add(rows == null ? null : new ArrayList<Boolean>(typical));
		variantsErrorMessages.add(errorMessage == null ? "" : errorMessage); //$NON-NLS-1$
	}

	/**
	 * @param speedModeIndex entry index
	 * @return the rows {from, to, step} of the entry (the list itself, callers may reorder it), null when none
	 */
	public ArrayList<double[]> getBoundaries(int speedModeIndex) {
		if (speedModeIndex < 0 || speedModeIndex >= boundaries.size()) {
			return null;
		}
		return boundaries.get(speedModeIndex);
	}

	/**
	 * @param speedModeIndex entry index
	 * @return per row of {@link #getBoundaries(int)}: typical value flag (the list itself), null when none
	 */
	public List<Boolean> getTypicalValues(int speedModeIndex) {
		if (speedModeIndex < 0 || speedModeIndex >= typicalValues.size()) {
			return null;
		}
		return typicalValues.get(speedModeIndex);
	}
}
