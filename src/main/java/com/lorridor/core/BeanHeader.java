package com.lorridor.core;

/**
 * Header of a component type: the description the component was made from.
 */
public class BeanHeader {

	private final String type;
	private final boolean cpuBean;
	private final String description;

	/**
	 * @param type component type id
	 * @param cpuBean <code>true</code> for a CPU (board configuration) component
	 * @param description short description of the component type, may be <code>null</code>
	 */
	public BeanHeader(String type, boolean cpuBean, String description) {
		this.type = type;
		this.cpuBean = cpuBean;
		this.description = description;
	}

	/**
	 * @return the component type id
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return <code>true</code> for CPU (board configuration) components
	 */
	public boolean isCpuBean() {
		return cpuBean;
	}

	/**
	 * @return the short description of the component type or <code>null</code>
	 */
	public String getDescription() {
		return description;
	}
}
