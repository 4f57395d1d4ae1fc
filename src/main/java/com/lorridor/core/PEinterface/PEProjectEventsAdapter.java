package com.lorridor.core.PEinterface;

/**
 * Listener of project events with empty reactions; subclasses override what they need. Events are
 * delivered on the display thread when a workbench runs, else in the thread that caused them; see
 * {@link PEProjectSynchronousEventsAdapter} for a listener called in the causing thread.
 */
public class PEProjectEventsAdapter {

	/**
	 * The project's content changed.
	 * @param project the project
	 */
	public void projectChanged(IPEProject project) {
		// no reaction by default
	}

	/**
	 * A part of the project (configurations and CPUs) is loaded, the components follow.
	 * @param project the project
	 */
	public void projectPartiallyLoaded(IPEProject project) {
		// no reaction by default
	}

	/**
	 * The project's objects were replaced by a reload (undo, redo, file changed).
	 * @param project the project
	 */
	public void projectReloaded(IPEProject project) {
		// no reaction by default
	}

	/**
	 * The project was saved.
	 * @param project the project
	 */
	public void projectSaved(IPEProject project) {
		// no reaction by default
	}

	/**
	 * The active configuration changed.
	 * @param project the project
	 */
	public void initialConfigurationChanged(IPEProject project) {
		// no reaction by default
	}

	/**
	 * Asked before a reload of the project.
	 * @param project the project
	 * @param requestor who asks for the reload: a component to show afterwards, a component id, or
	 *            <code>null</code>
	 * @return <code>true</code> to allow the reload
	 */
	public boolean projectQueryReload(IPEProject project, Object requestor) {
		return true;
	}
}
