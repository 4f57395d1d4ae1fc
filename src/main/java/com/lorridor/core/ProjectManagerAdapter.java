package com.lorridor.core;

/**
 * {@link IProjectManagerListener} with empty reactions; subclasses override what they need.
 */
public class ProjectManagerAdapter implements IProjectManagerListener {

	@Override
	public void projectAdded(ProjectPE project) {
		// no reaction by default
	}

	@Override
	public void projectRemoved(ProjectPE project) {
		// no reaction by default
	}

	@Override
	public void projectActivated(ProjectPE project) {
		// no reaction by default
	}
}
