package com.lorridor.core;

import com.lorridor.core.adapters.CompAdapterFactory;
import com.lorridor.core.errors.ILorriDorMarkHandler;
import com.lorridor.core.items.InspItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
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
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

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
	 * The problem markers of the items in error and the handlers of opened markers.
	 * <p>
	 * Each item in error of a PE project (an enabled item whose {@link InspItem#getStatus()} is not OK, in an
	 * enabled component) has one problem marker of type {@link #MARKER_TYPE} on the project's PE project file:
	 * its message is the item's error text, {@link #ATTR_COMPONENT_ID} holds the id of the component and
	 * {@link #ATTR_PROPERTY_ID} the symbol of the item. {@link #updateMarkers(ProjectPE)} brings the markers in
	 * line with the items after a change; projects outside a workspace have no markers.
	 * <p>
	 * A marker opens (e.g. double-click in the Problems view) in the editor {@link #MARKER_EDITOR_ID}, named by
	 * the marker's {@link IDE#EDITOR_ID_ATTR} attribute, which hands it to {@link #openMarker(IMarker)}.
	 */
	public static class ErrorManager {
		/** Type of the problem markers of items in error (declared in plugin.xml, not persistent). */
		public static final String MARKER_TYPE = PEApi.PLUGIN_ID + ".problem"; //$NON-NLS-1$
		/** Marker attribute: the id of the component ({@link Comp#getCompID()}) as a decimal string. */
		public static final String ATTR_COMPONENT_ID = "problem.componentID"; //$NON-NLS-1$
		/** Marker attribute: the symbol of the item in error. */
		public static final String ATTR_PROPERTY_ID = "problem.propertyID"; //$NON-NLS-1$
		/**
		 * Extension point of this bundle where handlers of opened markers register: elements
		 * <code>handler</code> whose attribute <code>class</code> names an {@link ILorriDorMarkHandler}.
		 */
		public static final String HANDLERS_EXTENSION_POINT = "markOpenHandlers"; //$NON-NLS-1$
		/** Id of the editor that opens the markers ({@link com.lorridor.core.errors.ProblemMarkerEditor}). */
		public static final String MARKER_EDITOR_ID = "com.lorridor.core.errors.ProblemMarkerEditor"; //$NON-NLS-1$
		/** Project data key of the project's marker job. */
		private static final String KEY_MARKER_JOB = "com.lorridor.core.problemMarkerJob"; //$NON-NLS-1$
		/** Project data key of the problems the marker job is to show. */
		private static final String KEY_PROBLEMS = "com.lorridor.core.problems"; //$NON-NLS-1$

		private final List<ILorriDorMarkHandler> openMarkerListeners = new CopyOnWriteArrayList<ILorriDorMarkHandler>();
		private List<ILorriDorMarkHandler> contributedHandlers;

		/**
		 * What one marker shows: the component, the item and the error message, and the location text.
		 */
		static final class Problem {
			final long componentID;
			final String propertyID;
			final String message;
			final String location;

			Problem(long componentID, String propertyID, String message, String location) {
				this.componentID = componentID;
				this.propertyID = propertyID;
				this.message = message;
				this.location = location;
			}

			@Override
			public boolean equals(Object o) {
				if (!(o instanceof Problem))
					return false;
				final Problem p = (Problem)o;
				return componentID == p.componentID && Objects.equals(propertyID, p.propertyID)
						&& Objects.equals(message, p.message) && Objects.equals(location, p.location);
			}

			@Override
			public int hashCode() {
				return Objects.hash(Long.valueOf(componentID), propertyID, message, location);
			}

			@Override
			public String toString() {
				return componentID + "/" + propertyID + ": " + message; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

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
		 * Opens a problem marker: the component it names is looked up in the loaded project of the marker's
		 * resource and both are handed to the handlers.
		 * @param marker a marker of type {@link #MARKER_TYPE}
		 * @return <code>false</code> when the component is not found or no handler is registered
		 */
		public boolean openMarker(IMarker marker) {
			final Problem problem = readMarker(marker);
			final ProjectPE project = problem == null ? null : getDefault().findProject(marker.getResource().getProject());
			final Comp component = project == null ? null : project.getComp(problem.componentID);
			return component != null && openMarker(marker, component);
		}

		/**
		 * Hands an opened marker of a component to the handlers: first to those of the extension point
		 * {@link #HANDLERS_EXTENSION_POINT}, then to those added by {@link #addOpenMarkerListener}, so a
		 * handler added by the first ones (a view they open) gets the marker too.
		 * @param marker the marker
		 * @param component its component
		 * @return <code>false</code> when no handler is registered
		 */
		private boolean openMarker(IMarker marker, Comp component) {
			final List<ILorriDorMarkHandler> contributed = getContributedHandlers();
			for (ILorriDorMarkHandler h : contributed)
				handleOpen(h, marker, component);
			for (ILorriDorMarkHandler h : openMarkerListeners)
				handleOpen(h, marker, component);
			return !contributed.isEmpty() || !openMarkerListeners.isEmpty();
		}

		private static void handleOpen(ILorriDorMarkHandler handler, IMarker marker, Comp component) {
			try {
				handler.handleOpen(marker, component);
			} catch (RuntimeException e) {
				PEApi.log(IStatus.ERROR, "A marker handler failed", e); //$NON-NLS-1$
			}
		}

		/**
		 * @return the handlers of the extension point, created at the first call
		 */
		private synchronized List<ILorriDorMarkHandler> getContributedHandlers() {
			if (contributedHandlers == null) {
				contributedHandlers = new ArrayList<ILorriDorMarkHandler>();
				if (Platform.isRunning())
					for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(PEApi.PLUGIN_ID, HANDLERS_EXTENSION_POINT))
						try {
							final Object handler = e.createExecutableExtension("class"); //$NON-NLS-1$
							if (handler instanceof ILorriDorMarkHandler)
								contributedHandlers.add((ILorriDorMarkHandler)handler);
						} catch (CoreException ex) {
							PEApi.log(IStatus.ERROR, "Cannot create the marker handler " + e.getAttribute("class"), ex); //$NON-NLS-1$ //$NON-NLS-2$
						}
			}
			return contributedHandlers;
		}

		/**
		 * Brings the problem markers of the project in line with its items in error: the problems are
		 * collected now, and a workspace job of the project shows the latest ones. Does nothing for a
		 * project outside a workspace and while the project is being loaded.
		 * @param project the project
		 */
		public void updateMarkers(ProjectPE project) {
			if (project.getProjectFile() == null || !Platform.isRunning() || !project.isStructureLoaded())
				return;
			project.setData(KEY_PROBLEMS, findProblems(project));
			Job job;
			synchronized (this) {
				job = (Job)project.getData(KEY_MARKER_JOB);
				if (job == null) {
					job = new MarkerJob(project);
					project.setData(KEY_MARKER_JOB, job);
				}
			}
			job.schedule(100);
		}

		/**
		 * @return the problems of the items in error of the project's enabled objects, in project order
		 */
		static Set<Problem> findProblems(ProjectPE project) {
			final List<Comp> comps = new ArrayList<Comp>(Arrays.asList(project.getConfigurations()));
			comps.addAll(project.getCpus());
			comps.addAll(project.getBeansCopy());
			final Set<Problem> problems = new LinkedHashSet<Problem>();
			for (Comp comp : comps) {
				if (comp.isComponentDeleted() || !comp.isComponentEnabled())
					continue;
				for (InspList list : comp.getInspLists())
					for (InspItem item : list.getChildrenFlat(new InspList.FilterErrorItemsDebug(), true)) {
						final String message = item.getErrorText();
						if (message != null)
							problems.add(new Problem(comp.getCompID(), item.getSymbol(), message,
									comp.getName() + ": " + item.getItemName())); //$NON-NLS-1$
					}
			}
			return problems;
		}

		/**
		 * Compares the existing markers with the problems to show.
		 * @param wanted the problems to show
		 * @param existing the existing markers with the problems they show (<code>null</code> for a marker
		 * that names no component)
		 * @param toCreate receives the wanted problems that no marker shows
		 * @return the markers to delete: those of problems not wanted any more and the duplicates
		 */
		static <M> List<M> diff(Collection<Problem> wanted, Map<M, Problem> existing, Collection<Problem> toCreate) {
			final Set<Problem> missing = new LinkedHashSet<Problem>(wanted);
			final List<M> obsolete = new ArrayList<M>();
			for (Map.Entry<M, Problem> e : existing.entrySet())
				if (e.getValue() == null || !missing.remove(e.getValue()))
					obsolete.add(e.getKey());
			toCreate.addAll(missing);
			return obsolete;
		}

		/**
		 * @return the attributes of a marker of the problem, read back by {@link #readMarker(IMarker)}
		 */
		static Map<String, Object> markerAttributes(Problem p) {
			final Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put(IMarker.SEVERITY, Integer.valueOf(IMarker.SEVERITY_ERROR));
			attributes.put(IMarker.MESSAGE, p.message);
			attributes.put(IMarker.LOCATION, p.location);
			attributes.put(ATTR_COMPONENT_ID, Long.toString(p.componentID));
			attributes.put(ATTR_PROPERTY_ID, p.propertyID);
			attributes.put(IDE.EDITOR_ID_ATTR, MARKER_EDITOR_ID);
			return attributes;
		}

		/**
		 * @return the problem the marker shows, <code>null</code> when it names no component
		 */
		static Problem readMarker(IMarker marker) {
			try {
				return new Problem(Long.parseLong(marker.getAttribute(ATTR_COMPONENT_ID, "")), //$NON-NLS-1$
						marker.getAttribute(ATTR_PROPERTY_ID, null), marker.getAttribute(IMarker.MESSAGE, null),
						marker.getAttribute(IMarker.LOCATION, null));
			} catch (NumberFormatException e) {
				return null;
			}
		}

		/**
		 * Shows the latest problems of a project as markers on its PE project file.
		 */
		private static final class MarkerJob extends WorkspaceJob {
			private final ProjectPE project;

			MarkerJob(ProjectPE project) {
				super("Problems of " + project.getName()); //$NON-NLS-1$
				this.project = project;
				setSystem(true);
				setRule(ResourcesPlugin.getWorkspace().getRuleFactory().markerRule(project.getProjectFile()));
			}

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				final IFile file = project.getProjectFile();
				@SuppressWarnings("unchecked")
				final Collection<Problem> wanted = (Collection<Problem>)project.getData(KEY_PROBLEMS);
				if (wanted == null || !file.exists())
					return Status.OK_STATUS;
				final Map<IMarker, Problem> existing = new LinkedHashMap<IMarker, Problem>();
				for (IMarker marker : file.findMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO))
					existing.put(marker, readMarker(marker));
				final List<Problem> toCreate = new ArrayList<Problem>();
				for (IMarker marker : diff(wanted, existing, toCreate))
					marker.delete();
				for (Problem p : toCreate)
					file.createMarker(MARKER_TYPE).setAttributes(markerAttributes(p));
				return Status.OK_STATUS;
			}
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

	/**
	 * Follows the workspace and loads its projects. In a running workbench the projects are loaded later on
	 * the display thread, so that listeners added right after the first {@link #getDefault()} are told.
	 */
	private void connectWorkspace(final IWorkspace workspace) {
		workspace.addResourceChangeListener(new IResourceChangeListener() {
			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				workspaceChanged(event);
			}
		}, IResourceChangeEvent.POST_CHANGE);
		final Runnable loadAll = new Runnable() {
			@Override
			public void run() {
				for (IProject project : workspace.getRoot().getProjects())
					if (project.isOpen())
						loadProject(project);
			}
		};
		if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().getDisplay().asyncExec(loadAll);
		else
			loadAll.run();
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
	private synchronized ProjectPE loadProject(IProject project) {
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
	void addProject(ProjectPE project) {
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
	 * Removes a project, tells the listeners, marks its objects deleted and, when it was the active one,
	 * activates another project (or none).
	 * @param project the project
	 */
	void removeProject(ProjectPE project) {
		if (!projects.remove(project))
			return;
		ProjectPE.getOperationHistory().dispose(project.getUndoContext(), true, true, true);
		for (IProjectManagerListener l : listeners)
			l.projectRemoved(project);
		for (Comp c : project.getAllComps())
			c.setComponentDeleted();
		if (activeProject == project)
			setActiveProject(projects.isEmpty() ? null : projects.get(0));
	}

	/**
	 * @param project a workspace project
	 * @return its loaded PE project or <code>null</code>
	 */
	private ProjectPE findProject(IProject project) {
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
	 * Makes a project the active one and tells the listeners.
	 * @param project a loaded project or <code>null</code>
	 */
	private void setActiveProject(ProjectPE project) {
		if (project == activeProject)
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
