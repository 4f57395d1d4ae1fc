package com.lorridor.core.db;

import com.lorridor.core.CPU;
import com.lorridor.core.PEinterface.IPEProject;

/**
 * A pin of the CPU.
 */
public class CpuPin {

	private final CPU cpu;
	private final String name;

	/**
	 * @param cpu the CPU the pin belongs to
	 * @param name pin name, e.g. "PTA/B[0]"
	 */
	public CpuPin(CPU cpu, String name) {
		this.cpu = cpu;
		this.name = name;
	}

	/**
	 * @return the pin name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the project of the pin's CPU or <code>null</code>
	 */
	public IPEProject getProject() {
		return cpu == null ? null : cpu.getProject();
	}

	@Override
	public String toString() {
		return name;
	}
}
