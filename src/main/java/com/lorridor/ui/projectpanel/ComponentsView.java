/*
 * Shows the projects of the project manager as a tree of configurations, CPUs with their pins, and
 * components, and keeps it current. The manager listener attaches the shared project listener to
 * each project as it is added and detaches it on removal, and every event from either listener
 * ends in an asynchronous refresh on the UI thread. A selection stores itself in the project of
 * the selected component or pin, switches the undo context, and is published through the direct
 * selection service. Dispose detaches both listeners, so listeners are attached only between
 * createPartControl and dispose.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.PEApi;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectManagerAdapter;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.PEProjectEventsAdapter;
import com.lorridor.core.db.CpuPin;
import com.lorridor.ui.services.DirectSelectionService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.ViewPart;

/**
 * The Components view: the loaded PE projects with their configurations, the CPU with its pins and
 * the components. It is the selection source the inspector follows (id {@link PEApi#getProjectViewId()}).
 */
public class ComponentsView extends ViewPart {

	/**
	 * Null until createPartControl runs; the deferred refresh checks this because events can
	 * arrive before the control exists.
	 */
	private TreeViewer viewer;
	/** Edit &gt; Undo/Redo of the view: the operations of the selected object's project. */
	private UndoActionHandler undoAction;
	private RedoActionHandler redoAction;

	/** Refreshes the tree when a project's content changes. */
	private final PEProjectEventsAdapter projectListener = new PEProjectEventsAdapter() {
		@Override
		public void projectChanged(IPEProject project) {
			// The same listener instance is added to every project, so that removeListener with
			// this field detaches it.
			refresh();
		}
		@Override
		public void projectReloaded(IPEProject project) {
			refresh();
		}
		@Override
		public void projectSaved(IPEProject project) {
			refresh();
		}
		@Override
		public void initialConfigurationChanged(IPEProject project) {
			refresh();
		}
	};

	/** Follows the projects the project manager loads and drops. */
	private final ProjectManagerAdapter managerListener = new ProjectManagerAdapter() {
		@Override
		public void projectAdded(ProjectPE project) {
			// The listener is attached before refreshing, so later changes in the new project also
			// reach the tree.
			project.addListener(projectListener);
			refresh();
		}
		@Override
		public void projectRemoved(ProjectPE project) {
			project.removeListener(projectListener);
			refresh();
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new ProjectLabelProvider());
		final ProjectManager manager = ProjectManager.getDefault();
		// Projects loaded before the view opens are attached here; projects loaded later are
		// attached by projectAdded.
		for (ProjectPE project : manager.getProjects())
			project.addListener(projectListener);
		manager.addListener(managerListener);
		viewer.setInput(manager);
		// Level 2 opens each project to show its configurations, CPUs and components; the pins
		// under a CPU stay collapsed.
		viewer.expandToLevel(2);

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				final Object first = selection.getFirstElement();
				// Only a component or a pin yields a project; a selected project node, a
				// configuration or an empty selection gives null, and nothing is stored.
				final IPEProject project = first instanceof Comp ? ((Comp) first).getProject()
						: first instanceof CpuPin ? ((CpuPin) first).getProject() : null;
				if (project != null)
					project.setData(PEApi.getProjectViewSelectionId(), selection);
				// A selected project node uses its own undo context; a configuration gives null
				// here, so the global context applies.
				setUndoContext(first instanceof ProjectPE ? (ProjectPE) first : project);
				DirectSelectionService.getInstance().fireSelection(ComponentsView.this, selection);
			}
		});
		getSite().setSelectionProvider(viewer);

		// The global context applies until the first selection narrows it.
		undoAction = new UndoActionHandler(getSite(), IOperationHistory.GLOBAL_UNDO_CONTEXT);
		redoAction = new RedoActionHandler(getSite(), IOperationHistory.GLOBAL_UNDO_CONTEXT);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);

		// The "additions" group is where menu contributions registered for this viewer are
		// inserted.
		final MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.add(new GroupMarker("additions")); //$NON-NLS-1$
		viewer.getControl().setMenu(menuMgr.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Lets Edit &gt; Undo/Redo work on the operations of the given project, on those of all projects when
	 * there is none.
	 */
	private void setUndoContext(IPEProject project) {
		// A project that is not a ProjectPE has no undo context here, so it also falls back to the
		// global context.
		final IUndoContext context = project instanceof ProjectPE ? ((ProjectPE) project).getUndoContext()
				: IOperationHistory.GLOBAL_UNDO_CONTEXT;
		undoAction.setContext(context);
		redoAction.setContext(context);
	}

	private void refresh() {
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				// The runnable may run after the part is disposed, and touching a disposed tree
				// would fail.
				if (viewer == null || viewer.getControl().isDisposed())
					return;
				viewer.refresh();
				viewer.expandToLevel(2);
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		final ProjectManager manager = ProjectManager.getDefault();
		manager.removeListener(managerListener);
		// Only the projects the manager holds at this point are detached.
		for (ProjectPE project : manager.getProjects())
			project.removeListener(projectListener);
		super.dispose();
	}

	/** Projects, then per project its configurations, CPUs (with their pins) and other components. */
	private static class ContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object input) {
			// The input is always the ProjectManager set in createPartControl.
			return ((ProjectManager) input).getProjects().toArray();
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof ProjectPE) {
				final ProjectPE project = (ProjectPE) parent;
				final List<Object> children = new ArrayList<Object>();
				// The order in which children are added is the order in the tree: configurations,
				// then CPUs, then other components.
				for (Object cfg : project.getConfigurations())
					children.add(cfg);
				children.addAll(project.getCpus());
				children.addAll(project.getBeans());
				return children.toArray();
			}
			if (parent instanceof CPU)
				return ((CPU) parent).getPins().toArray();
			// Pins, configurations and components are leaves.
			return new Object[0];
		}

		public Object getParent(Object element) {
			// No parent is computed, so the viewer cannot work out an element's ancestors from the
			// element alone.
			return null;
		}

		public boolean hasChildren(Object element) {
			// The whole child array is built just to test for children; for a project this
			// includes every configuration, CPU and component.
			return getChildren(element).length > 0;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
	}
}
