package com.lorridor.core.defs;

import java.util.ArrayList;

/**
 * Clock sources and prescalers selectable for a timing property, per speed mode (extra value 2 of a
 * {@link com.lorridor.core.items.TimingItem}); the rows of the advanced prescaler table. Each row is a list
 * with one entry per speed mode and is recognized by identity: the enable flags (a list whose element 0 is
 * the flag; the row is empty and not shown when the item has no enable control of its own), the clock
 * sources, the prescalers and, when the timer has one, the external prescalers. The option lists start with
 * "Auto select"; an empty list means the speed mode offers nothing.
 */
public class TimingClockSourceAndPrescalerSettings {

	/** Table content of no rows. */
	public static final Object[] EMPTY_ARRAY = new Object[0];

	private final ArrayList<ArrayList<Boolean>> enabledClkCnfgs;

	private final ArrayList<ArrayList<String>> allClockSources;

	private final ArrayList<ArrayList<String>> allPrescalers;

	private final ArrayList<ArrayList<String>> allExtPrescalers;

	private final String hint;

	/**
	 * @param enabledClkCnfgs per speed mode: {enable flag}; empty when the item has no enable control
	 * @param allClockSources per speed mode: selectable clock sources
	 * @param allPrescalers per speed mode: selectable prescaler values
	 * @param allExtPrescalers per speed mode: selectable external prescaler values, null when there is none
	 * @param hint tooltip of the table
	 */
	public TimingClockSourceAndPrescalerSettings(ArrayList<ArrayList<Boolean>> enabledClkCnfgs,
			ArrayList<ArrayList<String>> allClockSources, ArrayList<ArrayList<String>> allPrescalers,
			ArrayList<ArrayList<String>> allExtPrescalers, String hint) {
		this.enabledClkCnfgs = enabledClkCnfgs;
		this.allClockSources = allClockSources;
		this.allPrescalers = allPrescalers;
		this.allExtPrescalers = allExtPrescalers;
		this.hint = hint;
	}

	/**
	 * @return the table rows, {@link #EMPTY_ARRAY} when there is nothing to select
	 */
	public Object[] getContentForTable() {
		if (isEmpty()) {
			return EMPTY_ARRAY;
		}
		ArrayList<Object> rows = new ArrayList<Object>();
		if (!enabledClkCnfgs.isEmpty()) {
			rows.add(enabledClkCnfgs);
		}
		rows.add(allClockSources);
		rows.add(allPrescalers);
		if (allExtPrescalers != null) {
			rows.add(allExtPrescalers);
		}
		return rows.toArray();
	}

	public int getSpeedModesCount() {
		return allClockSources.size();
	}

	public ArrayList<ArrayList<Boolean>> getEnabledClkCnfgs() {
		return enabledClkCnfgs;
	}

	/**
	 * @return the enable flag of the speed mode; true without an enable control of the item
	 */
	public boolean isEnabledClkCnfg(int speedMode) {
		if (speedMode < 0 || speedMode >= getSpeedModesCount()) {
			return false;
		}
		if (speedMode >= enabledClkCnfgs.size() || enabledClkCnfgs.get(speedMode).isEmpty()) {
			return true;
		}
		return enabledClkCnfgs.get(speedMode).get(0).booleanValue();
	}

	public ArrayList<ArrayList<String>> getAllClockSources() {
		return allClockSources;
	}

	public ArrayList<ArrayList<String>> getAllPrescalers() {
		return allPrescalers;
	}

	/**
	 * @return the external prescaler row, null when the timer has none
	 */
	public ArrayList<ArrayList<String>> getAllExtPrescalers() {
		return allExtPrescalers;
	}

	public String getHint() {
		return hint;
	}

	/**
	 * @return true when no speed mode offers a clock source
	 */
	public boolean isEmpty() {
		for (ArrayList<String> sources : allClockSources) {
			if (!sources.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
