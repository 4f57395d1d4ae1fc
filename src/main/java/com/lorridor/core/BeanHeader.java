package com.lorridor.core;

/**
 * Header of a component type: the description the component was made from.
 */
public class BeanHeader {

	private final boolean cpuBean;
	private final String description;

	/**
	 * @param cpuBean <code>true</code> for a CPU (board configuration) component
	 * @param description short description of the component type, may be <code>null</code>
	 */
	public BeanHeader(boolean cpuBean, String description) {
		this.cpuBean = cpuBean;
		this.description = description;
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
