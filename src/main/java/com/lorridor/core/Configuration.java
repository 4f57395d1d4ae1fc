package com.lorridor.core;

/**
 * A configuration of a PE project: which CPU is used and the configuration's own settings. Exactly one
 * configuration of a project is active (enabled).
 */
public class Configuration extends Comp {

	/** Type id of configurations. */
	public static final String TYPE = "Configuration"; //$NON-NLS-1$

	private String cpuName;

	/**
	 * @param project owning project
	 * @param name configuration name
	 */
	public Configuration(ProjectPE project, String name) {
		super(project, name, TYPE);
	}

	/**
	 * @return name of the CPU component the configuration uses, <code>null</code> for the project's first CPU
	 */
	public String getCpuName() {
		return cpuName;
	}

	void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}

	/**
	 * @return <code>true</code> for the active configuration of the project
	 */
	@Override
	public boolean isComponentEnabled() {
		final ProjectPE project = (ProjectPE)getProject();
		return project == null ? super.isComponentEnabled() : project.getActiveConfiguration() == this;
	}

	/**
	 * Activates the configuration (<code>true</code>); the previously active one becomes inactive. A
	 * configuration is deactivated only by activating another one, so <code>false</code> changes nothing.
	 */
	@Override
	public void setComponentEnabled(boolean enabled) {
		final ProjectPE project = (ProjectPE)getProject();
		if (enabled && project != null)
			project.setActiveConfiguration(this);
	}

	/**
	 * Renames the configuration as an undoable operation of its project.
	 * @param name new name, an identifier unique among the project's configurations
	 */
	public void setName(String name) {
		if (name.equals(getName()))
			return;
		final ProjectPE project = (ProjectPE)getProject();
		if (project != null)
			project.doPEoperation("Rename configuration - " + getName()); //$NON-NLS-1$
		setNameInternal(name);
		stateChanged();
	}

	/**
	 * @return the configuration name alone
	 */
	@Override
	public String getLabel() {
		return getName();
	}
}
