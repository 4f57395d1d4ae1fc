package com.lorridor.ui.inspector.views.editors;

class TimingValueItem {
	/** Value name */
	public String name;
	/** Value */
	public Double value;
	/** Value unit */
	public String unit;
	/** flag - true if it's special item: Auto value */
	public boolean isAutoValue;
	
	/**
	 * Constructor setting object data
	 * @param n - name
	 * @param v - value
	 * @param u - unit
	 */
	public TimingValueItem(String n, Double v, String u) {
		name = n; value = v; unit = u;
		isAutoValue = false;
	}
	/**
	 * Constructor for item with auto value selected
	 * @param n - name
	 */
	public TimingValueItem(String n) {
		// Auto-value items leave value and unit null, so check isAutoValue before reading them.
		name = n;
		isAutoValue = true;
	}
}
