package com.lorridor.core;

import com.lorridor.core.adapters.CompAdapterFactory;
import com.lorridor.core.errors.ILorriDorMarkHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * The PE projects of the workspace. At first use it loads the PE project file of every open workspace
 * project that has one, and then follows the workspace: a project imported or opened is loaded, a
 * project closed or deleted is removed. When no project is active, a loaded project becomes active.
 */
public class ProjectManager {

	private static ProjectManager instance;

	private final List<ProjectPE> projects = new CopyOnWriteArrayList<ProjectPE>();
	private final List<IProjectManagerListener> listeners = new CopyOnWriteArrayList<IProjectManagerListener>();
	private final ErrorManager errorManager = new ErrorManager();
	private volatile ProjectPE activeProject;

	/**
	 * Handlers of opened problem markers of components.
	 */
	public static class ErrorManager {
		private final List<ILorriDorMarkHandler> openMarkerListeners = new CopyOnWriteArrayList<ILorriDorMarkHandler>();

		/**
		 * Registers a handler of opened markers.
		 * @param handler the handler
		 */
		public void addOpenMarkerListener(ILorriDorMarkHandler handler) {
			if (!openMarkerListeners.contains(handler))
				openMarkerListeners.add(handler);
		}

		/**
		 * Unregisters a handler of opened markers.
		 * @param handler the handler
		 */
		public void removeOpenMarkerListener(ILorriDorMarkHandler handler) {
			openMarkerListeners.remove(handler);
		}

		/**
		 * Hands an opened marker of a component to the registered handlers.
		 * @param marker the marker
		 * @param component its component
		 * @return <code>false</code> when no handler is registered
		 */
		public boolean openMarker(IMarker marker, Comp component) {
			for (ILorriDorMarkHandler h : openMarkerListeners)
				h.handleOpen(marker, component);
			return !openMarkerListeners.isEmpty();
		}
	}

	/**
	 * @return the manager; at the first call (when the platform runs) it registers the adapters of the
	 * components and loads the PE projects of the workspace
	 */
	public static synchronized ProjectManager getDefault() {
		if (instance == null) {
			instance = new ProjectManager();
			if (Platform.isRunning()) {
				Platform.getAdapterManager().registerAdapters(new CompAdapterFactory(), Comp.class);
				instance.connectWorkspace(ResourcesPlugin.getWorkspace());
			}
		}
		return instance;
	}

	private void connectWorkspace(IWorkspace workspace) {
		workspace.addResourceChangeListener(new IResourceChangeListener() {
			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				workspaceChanged(event);
			}
		}, IResourceChangeEvent.POST_CHANGE);
		for (IProject project : workspace.getRoot().getProjects())
			if (project.isOpen())
				loadProject(project);
	}

	private void workspaceChanged(IResourceChangeEvent event) {
		final IResourceDelta delta = event.getDelta();
		if (delta == null)
			return;
		for (IResourceDelta child : delta.getAffectedChildren()) {
			final IProject project = (IProject)child.getResource();
			final boolean opened = (child.getFlags() & IResourceDelta.OPEN) != 0;
			if (child.getKind() == IResourceDelta.REMOVED || (opened && !project.isOpen()))
				removeProject(project);
			else if (child.getKind() == IResourceDelta.ADDED || (opened && project.isOpen()))
				loadProject(project);
			else if (project.isOpen()) {
				final IResourceDelta fileDelta = child.findMember(new org.eclipse.core.runtime.Path(ProjectPE.FILE_NAME));
				if (fileDelta != null && fileDelta.getKind() == IResourceDelta.ADDED)
					loadProject(project);
				else if (fileDelta != null && fileDelta.getKind() == IResourceDelta.REMOVED)
					removeProject(project);
			}
		}
	}

	/**
	 * Loads the PE project file of an open workspace project, when it has one and is not loaded yet.
	 * @param project the workspace project
	 * @return the loaded project, <code>null</code> when there is none
	 */
	public ProjectPE loadProject(IProject project) {
		final ProjectPE known = findProject(project);
		if (known != null)
			return known;
		final IFile file = project.getFile(ProjectPE.FILE_NAME);
		if (!file.exists())
			return null;
		final ProjectPE projectPE = new ProjectPE(file);
		try {
			projectPE.load();
		} catch (IOException e) {
			PEApi.log(IStatus.ERROR, "Cannot load the PE project " + project.getName(), e); //$NON-NLS-1$
			return null;
		}
		addProject(projectPE);
		return projectPE;
	}

	/**
	 * Adds a loaded project, tells the listeners and activates it when no project is active.
	 * @param project the project
	 */
	public void addProject(ProjectPE project) {
		projects.add(project);
		for (IProjectManagerListener l : listeners)
			l.projectAdded(project);
		if (activeProject == null)
			setActiveProject(project);
	}

	private void removeProject(IProject project) {
		final ProjectPE projectPE = findProject(project);
		if (projectPE != null)
			removeProject(projectPE);
	}

	/**
	 * Removes a project, tells the listeners and, when it was the active one, activates another project
	 * (or none).
	 * @param project the project
	 */
	public void removeProject(ProjectPE project) {
		if (!projects.remove(project))
			return;
		ProjectPE.getOperationHistory().dispose(project.getUndoContext(), true, true, true);
		for (IProjectManagerListener l : listeners)
			l.projectRemoved(project);
		if (activeProject == project)
			setActiveProject(projects.isEmpty() ? null : projects.get(0));
	}

	/**
	 * @param project a workspace project
	 * @return its loaded PE project or <code>null</code>
	 */
	public ProjectPE findProject(IProject project) {
		for (ProjectPE p : projects)
			if (p.getProjectFile() != null && project.equals(p.getProjectFile().getProject()))
				return p;
		return null;
	}

	/**
	 * @return the loaded projects
	 */
	public List<ProjectPE> getProjects() {
		return new ArrayList<ProjectPE>(projects);
	}

	/**
	 * @return the active project or <code>null</code>
	 */
	public ProjectPE getActiveProject() {
		return activeProject;
	}

	/**
	 * Makes a project the active one and tells the listeners.
	 * @param project a loaded project or <code>null</code>
	 */
	public void setActiveProject(ProjectPE project) {
		if (project == activeProject || (project != null && !projects.contains(project)))
			return;
		activeProject = project;
		for (IProjectManagerListener l : listeners)
			l.projectActivated(project);
	}

	/**
	 * Registers a listener.
	 * @param listener the listener
	 */
	public void addListener(IProjectManagerListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Unregisters a listener.
	 * @param listener the listener
	 */
	public void removeListener(IProjectManagerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the manager of the handlers of opened problem markers
	 */
	public ErrorManager getErrorManager() {
		return errorManager;
	}
}
