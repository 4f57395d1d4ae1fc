package com.lorridor.core;

import com.lorridor.core.db.CpuPin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * The processor component of a PE project: its family, its pins and the clock description the timing
 * possibilities are computed from. A CPU is enabled while the active configuration uses it.
 */
public class CPU extends Bean {

	private String cpuFamily;
	private String componentRepository;
	private Element clockDescription;
	private final List<CpuPin> pins = new ArrayList<CpuPin>();

	/**
	 * @param project owning project
	 * @param name CPU component name
	 * @param type CPU type id
	 */
	public CPU(ProjectPE project, String name, String type) {
		super(project, name, type);
	}

	/**
	 * @return the CPU family id
	 */
	public String getCpuFamily() {
		return cpuFamily;
	}

	void setCpuFamily(String cpuFamily) {
		this.cpuFamily = cpuFamily;
	}

	/**
	 * @return <code>true</code> when the CPU has a pin model (pin routing and electrical settings)
	 */
	public boolean isPinsModelSupported() {
		return !pins.isEmpty();
	}

	/**
	 * @return the pins of the CPU
	 */
	public List<CpuPin> getPins() {
		return Collections.unmodifiableList(pins);
	}

	void addPin(CpuPin pin) {
		pins.add(pin);
	}

	@Override
	void resetForReload() {
		super.resetForReload();
		pins.clear();
	}

	/**
	 * @return the id of the component repository the CPU's components come from
	 */
	public Object getComponentRepository() {
		return componentRepository;
	}

	void setComponentRepository(String componentRepository) {
		this.componentRepository = componentRepository;
	}

	/**
	 * @return the <code>&lt;clocks&gt;</code> element of the CPU in the PE project file, <code>null</code>
	 * when there is none. Its content is described in <code>TimingItem</code>.
	 */
	public Element getClockDescription() {
		return clockDescription;
	}

	void setClockDescription(Element clockDescription) {
		this.clockDescription = clockDescription;
	}

	/**
	 * @return <code>true</code> while the active configuration of the project uses this CPU
	 */
	@Override
	public boolean isComponentEnabled() {
		final ProjectPE project = (ProjectPE)getProject();
		if (project == null)
			return super.isComponentEnabled();
		return project.getActiveCpu() == this;
	}
}
