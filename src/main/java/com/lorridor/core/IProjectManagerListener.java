package com.lorridor.core;

/**
 * Listener of the {@link ProjectManager}.
 */
public interface IProjectManagerListener {

	/**
	 * A PE project was loaded (a workspace project was imported or opened).
	 * @param project the project
	 */
	void projectAdded(ProjectPE project);

	/**
	 * A PE project was removed (its workspace project was closed or deleted).
	 * @param project the project
	 */
	void projectRemoved(ProjectPE project);

	/**
	 * The active project changed.
	 * @param project the new active project, <code>null</code> when there is none
	 */
	void projectActivated(ProjectPE project);
}
