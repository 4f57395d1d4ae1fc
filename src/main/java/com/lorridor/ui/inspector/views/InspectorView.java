/*
 * Shows the properties of one project component, the inspector's owner, and keeps that owner in
 * step with project view selection, project lifecycle events, error markers and a forward/backward
 * history. Requests go through setInspectorData(Object) to _setInspectorData. That method records
 * history and looks up an IInspectorListProvider adapter on a background thread. A UI job then
 * applies the descriptors through setInspectorData(descriptors, owner), but only if no newer
 * request has arrived. Applying moves bean and project listeners, the undo/redo context, menus,
 * part name, dirty state and change notifications to the new owner. Pinned instances ignore
 * project selection and activation, and saving and the dirty mark follow the owner's project.
 */
package com.lorridor.ui.inspector.views;

import com.lorridor.configuration.debug.PEDebug;
import com.lorridor.core.Bean;
import com.lorridor.core.BeanHeader;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.IComponent;
import com.lorridor.core.IProjectManagerListener;
import com.lorridor.core.ItemVisibility;
import com.lorridor.core.PEApi;
import com.lorridor.core.PEApplication;
import com.lorridor.core.PEinterface.IPEBeanEventsListener;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectObject;
import com.lorridor.core.PEinterface.PEProjectEventsAdapter;
import com.lorridor.core.PEinterface.PEProjectSynchronousEventsAdapter;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectManagerAdapter;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.UserFolder;
import com.lorridor.core.adapters.IInspectorDescriptor;
import com.lorridor.core.adapters.IInspectorListProvider;
import com.lorridor.core.errors.ILorriDorMarkHandler;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.inspector.IComponentInspector;
import com.lorridor.ui.inspector.IInspectorPluginViewer;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.InspectorStrings;
import com.lorridor.ui.inspector.dialogs.SearchPropertyDialog;
import com.lorridor.ui.inspector.events.IInspectorComponentChanged;
import com.lorridor.ui.inspector.events.IInspectorViewListener;
import com.lorridor.ui.inspector.forwardbackward.ForwardBackward;
import com.lorridor.ui.inspector.menus.TreeActions;
import com.lorridor.ui.inspector.ui.InspectorFolderHelper;
import com.lorridor.ui.inspector.ui.internal.pages.InspectorTreePage;
import com.lorridor.ui.inspector.views.editors.StringsEditor;
import com.lorridor.ui.perspectives.PerspectivesHelper;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.ui.services.DirectSelectionService;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.runtime.PlatformDetect;
import com.lorridor.utils.runtime.Rap;
import com.lorridor.utils.text.UtilsText;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Implements the bean events listener so the current owner reports refresh, deletion and reload
 * straight to beanChanged. It implements ISaveablePart2 so the workbench save commands and the
 * dirty mark act on the owner's project.
 */
public class InspectorView extends ViewPart implements IInspectorPluginViewer,
		IPEBeanEventsListener, ISaveablePart2 {

	/**
	 * Project data key holding the owner's component id: the class's canonical name plus
	 * ".lastComponentId". setInspectorData writes it as a Long, projectQueryReload may store a
	 * Number requestor there, and projectReloaded reads it back to reselect the same component by
	 * id.
	 */
	@NonNull
	final static String KEY_LAST_COMPONENT_ID = new StringBuilder(InspectorView.class.getCanonicalName()).append(".lastComponentId").toString(); //$NON-NLS-1$

	/**
	 * Separator group in the view pull-down that holds the view-level radio actions;
	 * updateMenusForComponent removes them from it and appends them to it again.
	 */
	@NonNull
	private static final String MENU_GROUP_COM_LORRIDOR_VIEWLEVELS = "com.lorridor.viewlevels"; //$NON-NLS-1$

	protected static final boolean NO_INSPECTOR_FOR_DEVICE_INIT = true;
	/**
	 * Preference key for the graphical area checkbox; makeActions reads it with default false and
	 * showGraphicalArea writes it.
	 */
	@NonNull
	private static final String GRAPHICAL_MODE_STATE = "graphicalModeEnabled"; //$NON-NLS-1$
	/**
	 * Preference store key whose value openSearchDialog checks for "prompt" or "always"; the
	 * toggle in its question dialog stores the user's remembered choice here.
	 */
	@NonNull
	private static final String AUTO_SWITCH_VIEW_LEVEL_FOR_SEARCH_PREF = "AutoSwitchViewLevelForSearchProperty"; //$NON-NLS-1$

	/**
	 * Display states for the view-level actions and the graphical mode action, chosen per owner
	 * from its "UI_InspectorOptions" entry in updateMenusForComponent.
	 */
	private static final int INSP_ACTION_ENABLED = 1;
	private static final int INSP_ACTION_DISABLED = 2;
	private static final int INSP_ACTION_HIDDEN = 3;

	/**
	 * Current states; updateMenusForComponent rebuilds the toolbar and menu only when one of them
	 * differs from its value before the owner changed.
	 */
	private int showLevelActions = INSP_ACTION_ENABLED;
	private int showGraphAction = INSP_ACTION_ENABLED;

	/**
	 * Folder helper created in createPartControl; almost every method here uses it, so they depend
	 * on createPartControl having run.
	 */
	InspectorFolderHelper inspector;
	/**
	 * One radio action per visibility level from the low bound to the high bound, which depends on
	 * debug mode; the run method maps array index j to level j plus the low bound.
	 */
	IAction[] levelFilterActions;
	@NonNull
	private final ForwardBackward<Object> forwardBackward = new ForwardBackward<Object>();

	private Action graphicalModeAction;
	private Action newInspectorLook;
	/**
	 * Value returned by isNewInspectorEnabled; makeActions sets it from the tabs-view preference
	 * and changeInspectorLook updates it from the menu checkbox.
	 */
	private boolean inspectorGraphicalMode = true;
	/**
	 * Object whose properties are shown, or null. It is volatile because background threads read
	 * it: the adapter lookup thread and the plugin notifier threads. It is assigned in
	 * setInspectorData(descriptors, owner).
	 */
	volatile Object inspectorsOwner;
	/**
	 * Target of the most recent pending request. _setInspectorData sets it and applying any result
	 * clears it; selectDefaultComponentOrDefer checks it so a pending choice in the same project
	 * is not replaced.
	 */
	@Nullable volatile Object inspectorsOwnerInProgress;
	/** Counts the requests of _setInspectorData; only the latest one is applied. */
	private volatile int inspectorDataRequests;
	private IMemento memento;
	private InspectorExtensions inspectorExtensions;
	/**
	 * Contributed inspector plugins, replaced in getInspectorPlugins;
	 * notifyInspectorChangeListeners casts each entry to InspectorPlugin.
	 */
	private ArrayList<Object> inspectorPlugins;
	Composite parentComposite;
	private Action actionHelpOnBean;
	private Action actionSaveTemplate;
	private Action actionLightError;
	private Action actionEditComment;
	/**
	 * Null until makeActions creates them; forward, backward and updateForwardBackward check for
	 * null before touching them.
	 */
	private @Nullable Action backwardAction;
	private @Nullable Action forwardAction;
	private Action actionDetachPinnedInspector;

	/**
	 * The three listeners are kept in fields so the exact same instances can be removed:
	 * projectListener on each owner change, the other two in dispose.
	 */
	private IProjectManagerListener projectManagerListener;
	private PEProjectEventsAdapter projectListener;
	/**
	 * Synchronized wrapper; addDataChangeListener also locks it so its contains check and add act
	 * as one step, and notification iterates a snapshot array.
	 */
	private Collection<IInspectorViewListener>  inspectorListeners = Collections.synchronizedCollection(new ArrayList<IInspectorViewListener>());
	/**
	 * Instance-scope preference node holding the graphical mode flag, with the folder helper's own
	 * settings under the child node "inspector"; saveState flushes it.
	 */
	private IEclipsePreferences prefs;
	private TreeActions treeActions;
	private ILorriDorMarkHandler openMarkerListener;
	@NonNull
	private String currentEditCommentImageDescr = ""; //$NON-NLS-1$
	private boolean pinned = false;

	@NonNull
	private static final String PROJECT_SELECTION_ID = PEApi.getProjectViewSelectionId();
	/**
	 * Handlers for the global Undo and Redo actions; setInspectorData points their context at the
	 * owner project's undo context, or back to the global one.
	 */
	private @Nullable UndoActionHandler undoAction;
	private @Nullable RedoActionHandler redoAction;

	public InspectorView() {
		inspectorPlugins = new ArrayList<Object>();
		// The preference node is opened here because saveState and makeActions both use it.
		prefs = new InstanceScope().getNode("com.freescale.lorridor.ui.inspector"); //$NON-NLS-1$
	}

	/**
	 * A view with a secondary id is a pinned inspector; otherwise this view
	 * registers itself as the main inspector.
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// A secondary id marks a pinned copy. Only the primary view registers with the activator,
		// and dispose unregisters only a view that is not pinned.
		if (site.getSecondaryId() != null)
			setPinned(true);
		else
			InspectorActivator.getDefault().setInspectorView(this);
		this.memento = memento;
	}

	protected void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isPinned() {
		return pinned;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// The current view level and selected page go into the workbench memento; the helper's
		// settings and the graphical flag go into the preference node.
		memento.putInteger("visibility", inspector.getViewLevel()); //$NON-NLS-1$
		memento.putString("page", inspector.getSelectedPage()); //$NON-NLS-1$
		inspector.savePreferences(prefs.node("inspector")); //$NON-NLS-1$
		try {
			// Flushing writes the node now; a failure is printed and does not stop the state save.
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs through the activator and then shows the text in an information dialog; showMessage
	 * shows nothing until createPartControl has set parentComposite.
	 */
	public void logAppend(int Severity, String Message) {
		InspectorActivator.logAppend(Severity, Message);
		showMessage(Message);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		parentComposite = parent;
		// Order matters: makeActions needs the helper's viewer and graphical area, the menu and
		// toolbar hooks need the actions, and the selection hook needs the viewer.
		inspector = new InspectorFolderHelper(parent);
		inspector.loadPreferences(prefs.node("inspector")); //$NON-NLS-1$
		inspector.setInspectorViewOwner(this);

		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();
		hookToSelectionProviders();
		getInspectorPlugins();
		setContextHelp();
		installListeners();
		activateContext();

		ISelectionService selectionService = getSite().getWorkbenchWindow()
				.getSelectionService();
		// The main view starts with whatever the project view currently selects; a pinned view
		// keeps the object it was opened for.
		if (!isPinned()) {
			ISelection selection = selectionService
					.getSelection(PEApi.getProjectViewId());
			componentSelectionChanged(selection);
		}

	}

	/**
	 * Acts only on a single selected Comp that is not a UserFolder, has a project and differs from
	 * the shown owner. Empty, multiple or other selections leave the current owner in place.
	 */
	void componentSelectionChanged(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			final IStructuredSelection structSel = (IStructuredSelection)selection;
			if ( structSel.size()==1) {
				Object selected = structSel.getFirstElement();
				if (selected!=null && selected instanceof Comp && !(selected instanceof UserFolder)) {
					final Comp comp = (Comp)selected;
					final IPEProject project = comp.getProject();
					if (comp!=inspectorsOwner && project!=null) {
						project.getPEmode();
						setInspectorData(comp);
					}
				}
			}
		}
	}

	/**
	 * Picks what to show for a project. In CPU-only mode that is the active CPU. Otherwise it may
	 * return early if the shown owner, or the pending target, is already in this project. The
	 * choice is the project view's stored selection if it is a non-deleted Comp, else the first
	 * enabled component of type "PinSettings", else the active CPU, else the first bean.
	 */
	void selectDefaultComponentOrDefer(ProjectPE projectPE, boolean forceChange) {
		if (projectPE.getPEmode() == IPEProject.MODE_CPU_ONLY)
			setInspectorData(projectPE.getActiveCpu());
		else {
			// With forceChange false and a Comp owner, it returns if that owner is in this
			// project. In every other case, forceChange included, it returns if the pending target
			// is a Comp in this project.
			if (!forceChange && inspectorsOwner!=null && inspectorsOwner instanceof Comp) {
				final Comp comp = (Comp)inspectorsOwner;
				if (comp.getProject()== projectPE)
					return;
			} else {
				final Object inProgress = inspectorsOwnerInProgress;
				if (inProgress!=null && inProgress instanceof Comp) {
					final Comp comp = (Comp)inProgress;
					if (comp.getProject()== projectPE)
						return;
				}
			}
			final ArrayList<Bean> components = projectPE.getBeansCopy();
			Object activeCpu = projectPE.getActiveCpu();
			// The first enabled PinSettings component wins over the active CPU, and the loop stops
			// there.
			for (final Comp b : components)
				if ("PinSettings".equals(b.getType()) && b.isComponentEnabled()) { //$NON-NLS-1$
					activeCpu = b;
					break;
				}

			// A non-deleted Comp from the stored project view selection overrides both the
			// PinSettings and the CPU choice.
			final Object selection = projectPE.getData(PROJECT_SELECTION_ID);
			if (selection instanceof IStructuredSelection) {
				final IStructuredSelection strSel = (IStructuredSelection)selection;
				final Object selObj = strSel.getFirstElement();
				if (selObj instanceof Comp) {
					final Comp bean = (Comp)selObj;
					if (!bean.isComponentDeleted())
						activeCpu = bean;
				}
			}
			// Last fallback. Example: no active CPU, no PinSettings component, no stored selection
			// and beans [A, B] give A.
			if (activeCpu == null && components.size() > 0)
				activeCpu = components.get(0);
			// Also called with null: setInspectorData(Object) ignores null when nothing is shown,
			// and otherwise clears the view.
			setInspectorData(activeCpu);
			// When nothing was found while the project is still being created or loaded, a
			// one-shot listener retries on the next changed, partially loaded or reloaded event.
			if (activeCpu == null && (projectPE.isProjectCreating() || !projectPE.isStructureLoaded()))
				projectPE.addListener(new PEProjectSynchronousEventsAdapter() {
					private void retry(IPEProject project) {
						// The listener removes itself before retrying, so it triggers at most one
						// retry. The retry runs only if nothing is shown yet, and it may install a
						// new listener.
						project.removeListener(this);
						if (inspectorsOwner == null)
							selectDefaultComponentOrDefer((ProjectPE)project, false);
					}

					@Override
					public void projectChanged(IPEProject sender) {
						retry(sender);
					}

					@Override
					public void projectPartiallyLoaded(IPEProject sender) {
						retry(sender);
					}

					@Override
					public void projectReloaded(IPEProject sender) {
						retry(sender);
					}
				});
		}
	}

	private void installListeners() {
		// Project manager events are seen for the whole life of the view; dispose removes the
		// listener.
		projectManagerListener = new ProjectManagerAdapter() {

			@Override
			public void projectAdded(ProjectPE project) {
				if (inspectorsOwner == null)
					if (project.getActiveCpu()!= null) {
						if ( project.getPEmode() != IPEProject.MODE_NORMAL)
							project.getPEmode();
					}
			}

			@Override
			public void projectRemoved(ProjectPE project) {
				// Clears the view when the shown component belongs to the removed project.
				if (inspectorsOwner != null)
					if ( inspectorsOwner instanceof Comp)
						if (((Comp)inspectorsOwner).getProject()==project)
							setInspectorData(null);
			}

			@Override
			public void projectActivated(ProjectPE project) {
				// Pinned views ignore activation. A null project means none is active, which
				// clears the view; otherwise a default component of the new project is chosen.
				if (isPinned())
					return;
				if (project == null) {
					if (inspectorsOwner != null)
						setInspectorData(null);
				} else
					selectDefaultComponentOrDefer(project, false);
			}

		};

		ProjectManager pm = ProjectManager.getDefault();
		pm.addListener(projectManagerListener);

		// Registered only on the current owner's project in setInspectorData and removed from it
		// when the owner changes.
		projectListener = new PEProjectSynchronousEventsAdapter() {
			@Override
			public void projectSaved(IPEProject project) {
				updateDirtyStatus();
			}

			@Override
			public void projectChanged(IPEProject project) {
				updateDirtyStatus();
			}

			@Override
			public void initialConfigurationChanged(IPEProject sender) {
				// Only a main view showing a CPU reacts. If the configuration change disabled that
				// CPU, forceChange true lets another default replace it even though it is in the
				// same project.
				if (isPinned())
					return;
				if (!(inspectorsOwner instanceof CPU))
					return;
				final CPU cpu = (CPU)inspectorsOwner;
				if (!cpu.isComponentEnabled())
					selectDefaultComponentOrDefer((ProjectPE)sender, true);
			}

			@Override
			public void projectReloaded(IPEProject project) {
				// Runs when nothing is shown or the shown component belongs to the reloaded
				// project. The saved component id is looked up in the reloaded project, and the
				// default choice is used when no id is saved or it no longer resolves.
				if (inspectorsOwner==null || (inspectorsOwner instanceof Comp && ((Comp)inspectorsOwner).getProject()==project)) {
					final Number componentId = (Number)project.getData(KEY_LAST_COMPONENT_ID);
					if (componentId!=null) {
						final Comp comp = project.getComp(componentId.longValue());
						if (comp!=null) {
							setInspectorData(comp);
							return;
						}
					}
					selectDefaultComponentOrDefer((ProjectPE)project, false);
				}
			}

			@Override
			public boolean projectQueryReload(IPEProject project,
					Object requestor) {
					// Old property values are saved before any reload. In the main view a Comp
					// requestor other than the owner is requested for display, and a Number
					// requestor is stored as the id to reselect after the reload.
					inspector.saveOldPropertiesValues();
					
					if (!isPinned())
						if (requestor instanceof Comp && requestor!=inspectorsOwner)
							setInspectorData(requestor);
						else if (requestor instanceof Number)
							project.setData(KEY_LAST_COMPONENT_ID, requestor);
					return super.projectQueryReload(project, requestor);
			}
		};
		// Opens a problem marker in the view. A CoreException while reading "problem.propertyID"
		// leaves the id null. The view is brought to top when the part or its view is not visible.
		openMarkerListener = new ILorriDorMarkHandler() {

			@Override
			public void handleOpen(IMarker marker, Comp component) {
				String propertyId = null;
				try {
					propertyId = (String)marker.getAttribute("problem.propertyID"); //$NON-NLS-1$
				} catch (CoreException e) {
				}
				// A different component loads asynchronously, so the focus is deferred until its
				// data is applied. A missing property id becomes the empty string, which later
				// means focusing the error item.
				if (component!=inspectorsOwner) {
					focusRequestpropertyId = propertyId!=null? propertyId: ""; //$NON-NLS-1$
					setInspectorData(component);
				} else if (propertyId!=null)
					inspector.focusProperty(propertyId);
				else
					inspector.focusToErrorItem();

				if (!getSite().getPage().isPartVisible(InspectorView.this) || !PerspectivesHelper.isViewVisible("com.lorridor.ui.inspector.views.InspectorView")) //$NON-NLS-1$
					getSite().getPage().bringToTop(InspectorView.this);
			}
		};
		ProjectManager.getDefault().getErrorManager().addOpenMarkerListener(openMarkerListener);
	}

	/**
	 * Deferred focus request: null means none, empty means focus the error item, and anything else
	 * is a property id. setInspectorData(descriptors, owner) consumes it after applying the next
	 * owner.
	 */
	String focusRequestpropertyId = null;
	private void handlePendingFocusRequest() {
		if (focusRequestpropertyId!=null) {
			final String propertyId = focusRequestpropertyId;
			// Cleared before focusing so each request is applied once.
			focusRequestpropertyId = null;
			if (UtilsText.isEmpty(propertyId))
				inspector.focusToErrorItem();
			else
				inspector.focusProperty(propertyId);
		}
	}

	private void setContextHelp() {
		// Attaches the inspector help context to the view's composite.
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parentComposite, "com.freescale.lorridor.ui.inspector.Inspector"); //$NON-NLS-1$
	}

	private void getInspectorPlugins() {
		// Loads the contributed plugins that notifyInspectorChangeListeners informs on owner
		// changes.
		inspectorExtensions = new InspectorExtensions();
		inspectorPlugins = inspectorExtensions.getInspectorPlugins();
	}

	/**
	 * Forwards project view selection changes to componentSelectionChanged; dispose removes this
	 * same instance.
	 */
	private ISelectionListener fProjectPanelSelectionListener = new ISelectionListener() {
		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			componentSelectionChanged(selection);
		}
	};
	@SuppressWarnings("deprecation")
	private void hookToSelectionProviders() {
		// The property viewer becomes the part's selection provider. The main view listens to the
		// project view through DirectSelectionService on platform version 4 and above, otherwise
		// through the window selection service; dispose takes the same branch.
		getSite().setSelectionProvider(inspector.getViewer());
		if (!isPinned())
			if (PlatformDetect.getPlatformVersion() >= 4)
				DirectSelectionService.getInstance().addSelectionListener(
						PEApi.getProjectViewId(),
						fProjectPanelSelectionListener);
			else
				getSite().getWorkbenchWindow().getSelectionService()
						.addSelectionListener(PEApi.getProjectViewId(),
								fProjectPanelSelectionListener);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.add(new GroupMarker("group.managing")); //$NON-NLS-1$
		menuMgr.add(new GroupMarker("additions")); //$NON-NLS-1$
		// The manager is emptied before each showing, so fillContextMenu rebuilds it every time
		// with enablement fresh from checkEnabledActions.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(inspector.getViewer()
				.getControl());
		inspector.getViewer().getControl().setMenu(menu);
		// Registering with the site lets other plugins contribute to this context menu.
		getSite().registerContextMenu(menuMgr, inspector.getViewer());
	}

	protected void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
		bars.updateActionBars();
	}


	/**
	 * Checks the action whose index equals the inspector's current view level. Index 2 is never
	 * appended, so that level has no menu entry; fillLocalToolBar skips the same index.
	 */
	protected void addViewLevelActionsToMenu(final IMenuManager manager, final String groupMenu, final IAction[] levelActions) {
		for (int i = 0; i < levelActions.length; i++) {
			levelActions[i].setChecked(i == inspector.getViewLevel());
			if (i != 2)
				manager.appendToGroup(groupMenu, levelActions[i]);
		}
}


	/**
	 * Pull-down groups, in order: view levels, errors, other (tree, help, template and comment
	 * actions), detach, the look toggle only when the graphical bundle is installed, then history
	 * in the main view only.
	 */
	protected void fillLocalPullDown(IMenuManager manager) {
		// contribute view level actions
		manager.add(new Separator(MENU_GROUP_COM_LORRIDOR_VIEWLEVELS));
		addViewLevelActionsToMenu(manager, MENU_GROUP_COM_LORRIDOR_VIEWLEVELS, levelFilterActions );
		// Enablement is recomputed each time the pull-down opens.
		manager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager mmanager) {
				checkEnabledActions();
			}
		});

		manager.add(new Separator("com.lorridor.errors")); //$NON-NLS-1$
		manager.add(actionLightError);

		manager.add(new Separator("com.lorridor.other")); //$NON-NLS-1$
		// contribute tree actions
		treeActions.fillContextMenu(manager);
		manager.add(actionHelpOnBean);
		manager.add(actionSaveTemplate);
		manager.add(actionEditComment);

		manager.add(new Separator("com.lorridor.detach")); //$NON-NLS-1$
		manager.add(actionDetachPinnedInspector);

		@SuppressWarnings("deprecation")
		final Bundle b = Platform.getBundle("com.freescale.lorridor.ui.inspector.graphical"); //$NON-NLS-1$
		if (b != null) {
			manager.add(new Separator());
			manager.add(newInspectorLook);
		}
		manager.add(new Separator("com.lorridor.forwardbackward")); //$NON-NLS-1$
		if (!isPinned()) {
			manager.add(backwardAction);
			manager.add(forwardAction);
		}

	}

	/**
	 * Recomputes the display states from the owner's comma-separated "UI_InspectorOptions"; each
	 * state defaults to enabled, and a later option for the same action wins. Example:
	 * "view_level_hidden,graphical_ui_disabled" hides the levels and disables the graphical
	 * toggle. Menus change only when a state differs from before.
	 */
	private void updateMenusForComponent() {
		final int prevShowLevelActions = this.showLevelActions;
		final int prevshowGraphAction = this.showGraphAction;
		this.showLevelActions = INSP_ACTION_ENABLED;
		this.showGraphAction = INSP_ACTION_ENABLED;

		if (inspectorsOwner!=null && (inspectorsOwner instanceof IComponent)) {
			final IComponent comp = (IComponent)inspectorsOwner;
			final String inspOptionsString = comp.getOptionsEntryString("UI_InspectorOptions"); //$NON-NLS-1$
			if (inspOptionsString != null) {
				final String[] inspOptions = inspOptionsString.split(","); //$NON-NLS-1$
				for (final String option : inspOptions)
					if ("graphical_ui_disabled".equals(option)) //$NON-NLS-1$
						this.showGraphAction = INSP_ACTION_DISABLED;
					else if ("graphical_ui_hidden".equals(option)) //$NON-NLS-1$
						this.showGraphAction = INSP_ACTION_HIDDEN;
					else if ("view_level_disabled".equals(option)) //$NON-NLS-1$
						this.showLevelActions = INSP_ACTION_DISABLED;
					else if ("view_level_hidden".equals(option)) //$NON-NLS-1$
						this.showLevelActions = INSP_ACTION_HIDDEN;
			}
		}

		// change menus
		if (prevshowGraphAction != this.showGraphAction || prevShowLevelActions != this.showLevelActions) {
			final IActionBars bars = getViewSite().getActionBars();

			// change toolbar
			final IToolBarManager toolBarManager = bars.getToolBarManager();
			// The toolbar is emptied and filled again, because fillLocalToolBar adds items rather
			// than updating them. The empty toolbar is applied first: the workbench removes old items
			// by their action, which would also remove the new items of the same actions.
			toolBarManager.removeAll();
			bars.updateActionBars();
			fillLocalToolBar(toolBarManager);

			// change menu
			final IMenuManager viewMenu = bars.getMenuManager();
			// The level actions are always removed first, so re-adding them cannot duplicate
			// entries.
			removeActionsFromMenu(viewMenu, levelFilterActions);
			if (this.showLevelActions!=INSP_ACTION_HIDDEN)
				addViewLevelActionsToMenu(viewMenu, MENU_GROUP_COM_LORRIDOR_VIEWLEVELS, levelFilterActions);
			// With level actions disabled or hidden the user cannot choose a level, so the
			// inspector is set to the last index, levelFilterActions.length minus one.
			if (this.showLevelActions!=INSP_ACTION_ENABLED)
				inspector.setViewLevel((byte) (levelFilterActions.length-1));

			bars.updateActionBars();
		}

		// The comment action is refreshed on every owner change, even when the menus are kept.
		updateCommentAction();
	}

	protected void checkEnabledActions() {
		// Saving as a template needs an IComponent owner in a normal-mode project that is not a
		// Configuration; for a CPU owner the label switches to board configuration export.
		actionSaveTemplate.setEnabled( (inspectorsOwner != null)
									   && (inspectorsOwner instanceof IComponent)
									   && ((IComponent)inspectorsOwner).getProject().getPEmode() == IPEProject.MODE_NORMAL
									   && !(inspectorsOwner instanceof Configuration));
		actionSaveTemplate.setText( inspectorsOwner instanceof CPU
									? InspectorStrings.InspectorView_ExportBoardCfgPopUpLabel
									: InspectorStrings.InspectorView_SaveComponentAsTemplate);
		actionHelpOnBean.setEnabled(inspectorsOwner != null
				&& (inspectorsOwner instanceof IComponent));
		updateCommentAction();
		actionLightError.setEnabled(inspectorsOwner != null
				&& (inspectorsOwner instanceof IComponent)
				&& ((IComponent) inspectorsOwner).isLightErrorSupport());

		// Detaching is offered only from the main view and only while something is shown.
		actionDetachPinnedInspector.setEnabled(inspectorsOwner != null
												&& !isPinned());
		treeActions.setEnabled(inspectorsOwner != null);
		newInspectorLook.setEnabled(!PEApplication.isCustomViewPreferred());
		updateActionState();
	}

	/**
	 * Enabled only for a Comp. The tooltip is the base label followed by the comment lines joined
	 * by newlines, so a comment {"a", "b"} gives label, a and b on three lines. The icon is
	 * comment.png for a non-empty comment and comment_add.png otherwise.
	 */
	void updateCommentAction() {
		StringBuilder editCommentHintBuilder = new StringBuilder(InspectorStrings.InspectorView_EditCommentForComponent);
		boolean nonEmptyComment = false;
		actionEditComment.setEnabled(inspectorsOwner != null
				&& (inspectorsOwner instanceof Comp));
		if (actionEditComment.isEnabled() && (inspectorsOwner instanceof Comp)) {
			IComponent comp = (IComponent) inspectorsOwner;
			String[] comment = comp.getComment();
			if (comment != null && comment.length > 0) {
				editCommentHintBuilder
						.append("\n").append(UtilsText.join(comment, "\n")); //$NON-NLS-1$ //$NON-NLS-2$
				nonEmptyComment = true;
			}
		}

		String imageDescriptorPath = nonEmptyComment
				? "icons/comment.png" //$NON-NLS-1$
				: "icons/comment_add.png"; //$NON-NLS-1$
		if (!imageDescriptorPath.equals(currentEditCommentImageDescr)) {
			actionEditComment.setImageDescriptor(InspectorActivator
					.getImageDescriptor(imageDescriptorPath));
			currentEditCommentImageDescr = imageDescriptorPath;
		}
		actionEditComment.setToolTipText(editCommentHintBuilder.toString());
	}

	protected void updateActionState() {
		// The checkbox mirrors whether the owner currently ignores light errors; it is unchecked
		// when no IComponent is shown.
		actionLightError
				.setChecked(inspectorsOwner != null
						&& (inspectorsOwner instanceof IComponent)
						&& ((IComponent) inspectorsOwner).isLightErrorsIgnored());

	}

	void fillContextMenu(IMenuManager manager) {
		// Runs on each context menu opening, after the manager has been emptied, so actions show
		// current enablement.
		checkEnabledActions();
		treeActions.fillContextMenu(manager);
		manager.add(actionHelpOnBean);
	}

	/**
	 * Removes every ActionContributionItem whose action is, by identity, one of the given actions;
	 * other item kinds are left alone.
	 */
	protected void removeActionsFromMenu(IContributionManager manager, IAction actions[]) {
		for (final IContributionItem item : manager.getItems()) {
			if (item instanceof ActionContributionItem) {
				final ActionContributionItem actItem = (ActionContributionItem) item;
				final IAction itemAction = actItem.getAction();
				for (final IAction act : actions)
					if (itemAction==act) {
						manager.remove(item);
						break;
					}
			}
		}
	}


	private void fillLocalToolBar(IToolBarManager manager) {
		// contribute view level actions
		if (this.showLevelActions!=INSP_ACTION_HIDDEN) {
			for (int i = 0; i < levelFilterActions.length; i++) {
				levelFilterActions[i].setChecked(i == inspector.getViewLevel());
				levelFilterActions[i].setEnabled(this.showLevelActions==INSP_ACTION_ENABLED);
				final ActionContributionItem actItem = new ActionContributionItem(levelFilterActions[i]);
				actItem.setId(levelFilterActions[i].getId());
				if (i != 2)
					manager.add(actItem);
			}
		} else
			removeActionsFromMenu(manager, levelFilterActions);

		// The graphical toggle follows the same rule. The comment button is always added, and the
		// history buttons only in the main view.
		if (this.showGraphAction != INSP_ACTION_HIDDEN) {
			graphicalModeAction.setEnabled(this.showGraphAction == INSP_ACTION_ENABLED);
			manager.add(graphicalModeAction);
		} else
			removeActionsFromMenu(manager, new IAction[] { graphicalModeAction });
		manager.add(actionEditComment);

		if (!isPinned()) {
			manager.add(backwardAction);
			manager.add(forwardAction);
		}
	}

	private void makeActions() {
		treeActions = new TreeActions(inspector.getViewer());
		// After expand-all or collapse-all the helper is told, so it can update its own state for
		// the new tree shape.
		treeActions.setActionsListener(new TreeActions.ITreeActionListener() {
			@Override
			public void treeActionExecuted(IAction action) {
				if ("com.lorridor.treeactions.expandall".equals(action.getId())) //$NON-NLS-1$
					inspector.handleAllExpanded();
				if ("com.lorridor.treeactions.collapseall".equals(action.getId())) //$NON-NLS-1$
					inspector.handleAllCollapsed();
			}
		});

		// Array length is high bound minus low bound plus one, for example four actions for bounds
		// 0 and 3.
		levelFilterActions = new Action[ItemVisibility.getVisibilityHigh(isDebugMode())
				- ItemVisibility.getVisibilityLow() + 1];
		for (byte i = ItemVisibility.getVisibilityLow(); i <= ItemVisibility
				.getVisibilityHigh(isDebugMode()); i++) {
			levelFilterActions[i] = new Action(ItemVisibility
					.levelToHumanString(i), IAction.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					// Radio actions also run when they become unchecked, so only the checked one
					// acts. It finds its own index j, converts it to level j plus the low bound,
					// and when the level differs it sets the level and resets the input.
					if (isChecked()) {
						for (byte j = 0; j < levelFilterActions.length; j++) {
							if (levelFilterActions[j] == this) {
								final int prevLevel = inspector.getViewLevel();
								final byte newLevel = (byte) (j + ItemVisibility
										.getVisibilityLow());
								if (prevLevel != newLevel) {
									inspector.setViewLevel(newLevel);
									inspector.setInput(inspector.getInput());
									// entering or leaving level 3 needs the items and pages reloaded
									if (newLevel == ItemVisibility.HIDDEN
											|| prevLevel == ItemVisibility.HIDDEN) {
										inspector.itemsReloaded();
										inspector.reloadCustomPages();
									} else
										inspector.refresh();
								}
								return;
							}
						}
					}
				}
			};
			levelFilterActions[i]
					.setToolTipText(InspectorStrings.InspectorView_ChangeVisibilityTooltip
							+ ItemVisibility.levelToHumanString(i));
			// The id ends with the level's name from viewLevelToStr; fillLocalToolBar copies it to
			// the toolbar items.
			levelFilterActions[i]
					.setId("com.lorridor.viewlevel.action." + ItemVisibility.viewLevelToStr[i]); //$NON-NLS-1$
		}

		actionHelpOnBean = new Action() {
			@Override
			public void run() {
				// Help is shown only for a Comp that has a header.
				if (inspectorsOwner != null
						&& (inspectorsOwner instanceof Comp)) {
					final Comp comp = (Comp)inspectorsOwner;
					if (comp.header!=null)
						PEApi.showHelpForComponent(comp);
				}
			}
		};
		actionHelpOnBean.setText(InspectorStrings.InspectorView_HelpOnComponent);

		actionSaveTemplate = new Action() {
			@Override
			public void run() {
				if (inspectorsOwner != null
						&& (inspectorsOwner instanceof Comp)) {
					// A header marking a CPU bean selects the board configuration export wizard;
					// any other Comp uses the component export wizard.
					final BeanHeader bh = ((Comp)inspectorsOwner).getHeader();
					boolean isPEB = false;
					if (bh != null) isPEB = bh.isCpuBean();

					assert inspectorsOwner != null;

					// get the wizard descriptor
					IWizardDescriptor wizardDescr = PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(
							isPEB ? "com.lorridor.ui.importexport.boardconfiguration.exportboardconfiguration" //$NON-NLS-1$
								  : "com.lorridor.ui.importexport.project.exportcomponents"); //$NON-NLS-1$
					// Create extension
					IExportWizard wizard = null;
					try {
						wizard = (IExportWizard) wizardDescr.createWizard();
					} catch (CoreException e) {
						// If the wizard cannot be created the error is logged and nothing opens.
						InspectorActivator.log(e);
						return;
					}
					assert wizard != null;

					// find the current  workbench window.
					IWorkbenchPart targetPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart();
					IWorkbenchPartSite site = targetPart.getSite();
					IWorkbenchWindow window = site.getWorkbenchWindow();

					// Pass the selection to the wizard.
					wizard.init(window.getWorkbench(), new StructuredSelection(inspectorsOwner));

					// Create the wizard dialog.
					WizardDialog dialog = new WizardDialog(window.getShell(), wizard);

					// Launch the wizard.
					dialog.open();
				}
			}
		};

	    // Initial label only; checkEnabledActions updates it whenever a menu opens.
	    actionSaveTemplate.setText(inspectorsOwner instanceof CPU ? InspectorStrings.InspectorView_ExportBoardCfgPopUpLabel
	                                                              :	InspectorStrings.InspectorView_SaveComponentAsTemplate);

		graphicalModeAction = new Action(
				InspectorStrings.InspectorView_GraphicalMode,
				IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				showGraphicalArea(isChecked());
			}
		};
		// The checkbox and the helper's graphical area are restored from the stored flag before
		// any owner is shown, defaulting to off.
		boolean persistedValue = prefs.getBoolean(GRAPHICAL_MODE_STATE, false);
		graphicalModeAction.setImageDescriptor(InspectorActivator
				.getImageDescriptor("icons/graphical_mode.png")); //$NON-NLS-1$
		graphicalModeAction.setChecked(persistedValue);
		inspector.showGraphicalArea(persistedValue, true);

		newInspectorLook = new Action(
				InspectorStrings.InspectorView_MenuTabsView,
				IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				changeInspectorLook(isChecked());
			}
		};
		// The tabs-view preference sets both the checkbox and the value isNewInspectorEnabled
		// reports.
		newInspectorLook.setChecked(PEApplication.isTabsViewPreferred());
		inspectorGraphicalMode = newInspectorLook.isChecked();

		actionLightError = new Action(
				InspectorStrings.InspectorView_LightErrorsOverride,
				IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				if (inspectorsOwner instanceof Comp) {
					// Shows a busy cursor while the owner's flag is set and the custom pages
					// reload.
					BusyIndicator.showWhile(Display.getCurrent(),
							new Runnable() {
								@Override
								public void run() {
									Comp comp = (Comp) inspectorsOwner;
									comp.setLightErrorsIgnored(isChecked());
									inspector.reloadCustomPages();
								}
							});
				}
			}
		};
		actionLightError.setChecked(false);

		// After the editor dialog closes, the tooltip, icon and dirty mark are refreshed to
		// reflect a changed comment.
		actionEditComment = new Action("Edit comment", IAction.AS_PUSH_BUTTON) { //$NON-NLS-1$
			@Override
			public void run() {
				if (inspectorsOwner instanceof Comp) {
					Comp comp = (Comp) inspectorsOwner;
					editComment(comp);
				    updateCommentAction();
					updateDirtyStatus();
				}
			}
		};
		actionEditComment.setImageDescriptor(InspectorActivator.getImageDescriptor("icons/comment_add.png")); //$NON-NLS-1$

		actionDetachPinnedInspector = new Action(
				InspectorStrings.InspectorView_MenuOpenPinnedView) {
			@Override
			public void run() {
				// Opens a pinned copy of the view for the current Comp through the activator.
				if (inspectorsOwner instanceof Comp)
					InspectorActivator.getDefault().createPinnedView(inspectorsOwner);
			}
		};

		// Both history actions start disabled; updateForwardBackward enables them and sets their
		// labels.
		Action action = new Action() {
			@Override
			public void run() {
				forward();
			}
		};

		action.setText(InspectorStrings.InspectorView_Forward);
		// Icon paths differ depending on Rap.isActive.
		ImageDescriptor descriptor = Rap.isActive()
				? InspectorActivator.getImageDescriptor("platform:/plugin/org.eclipse.rap.ui/icons/full/elcl16/forward_nav.gif") //$NON-NLS-1$
				: InspectorActivator.getImageDescriptor("platform:/plugin/org.eclipse.ui/icons/full/elcl16/forward_nav.png"); //$NON-NLS-1$
		action.setImageDescriptor(descriptor);
		action.setEnabled(false);
		forwardAction = action;

		action = new Action() {
			@Override
			public void run() {
				backward();
			}
		};
		action.setText(InspectorStrings.InspectorView_Backward);
		descriptor = Rap.isActive() ? InspectorActivator
				.getImageDescriptor("platform:/plugin/org.eclipse.rap.ui/icons/full/elcl16/backward_nav.gif") : InspectorActivator //$NON-NLS-1$
				.getImageDescriptor("platform:/plugin/org.eclipse.ui/icons/full/elcl16/backward_nav.png"); //$NON-NLS-1$
		action.setImageDescriptor(descriptor);
		action.setEnabled(false);
		backwardAction = action;

		// Start with the global undo context; setInspectorData switches them to the owner
		// project's context.
		undoAction = new UndoActionHandler(getSite(), IOperationHistory.GLOBAL_UNDO_CONTEXT);
		redoAction = new RedoActionHandler(getSite(), IOperationHistory.GLOBAL_UNDO_CONTEXT);
		IActionBars actionBars = getViewSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
		actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
	}

	public boolean forwardEnabled() {
		return forwardBackward.hasNext();
	}

	public boolean backwardEnabled() {
		return forwardBackward.hasPrevious();
	}

	/**
	 * Moves to the next history entry. With no next entry it only disables the button. The move
	 * passes false for recording history, so it does not add an entry.
	 */
	public void forward() {
		if (!forwardBackward.hasNext()) {
				if (forwardAction!=null)
					forwardAction.setEnabled(false);
				return;
		}
		final Object actual = forwardBackward.getActual();
		final Object next = forwardBackward.getNext(true);
		if (next instanceof Comp && (actual instanceof Comp || actual==null)) {
			final Comp nextComp = (Comp)next;
			final Comp actualComp = actual==null? null: (Comp)actual;
			final IPEProject nextCompProject = nextComp.getProject();
			final IPEProject actualCompProject = actualComp==null? null: actualComp.getProject();
			// When the next Comp is in another project and that project already keeps a non-empty
			// project view selection, the selection is replaced by this Comp. A later
			// selectDefaultComponentOrDefer for that project then picks it.
			if (nextCompProject != actualCompProject && nextCompProject!=null ) {
				final Object data = new StructuredSelection(nextComp);
				final Object selection = nextCompProject.getData(PROJECT_SELECTION_ID);
				if (selection!=null && (selection instanceof IStructuredSelection) && !((IStructuredSelection)selection).isEmpty())
					nextCompProject.setData(PROJECT_SELECTION_ID, data);
			}
		}
		_setInspectorData(next, false, false);
	}

	/**
	 * Mirror of forward for the previous history entry, including the project view selection
	 * update and not recording history.
	 */
	public void backward() {
		if (!forwardBackward.hasPrevious()) {
			if (backwardAction!=null)
				backwardAction.setEnabled(false);
			return;
		}
		final Object actual = forwardBackward.getActual();
		final Object previous = forwardBackward.getPrevious(true);
		if (previous instanceof Comp && (actual instanceof Comp || actual==null)) {
			final Comp prevComp = (Comp)previous;
			final Comp actualComp = actual==null? null: (Comp)actual;
			final IPEProject prevCompProject = prevComp.getProject();
			final IPEProject actualCompProject = actualComp==null? null: actualComp.getProject();
			if (prevCompProject != actualCompProject && prevCompProject!=null ) {
				final Object data = new StructuredSelection(prevComp);
				final Object selection = prevCompProject.getData(PROJECT_SELECTION_ID);
				if (selection!=null && (selection instanceof IStructuredSelection) && !((IStructuredSelection)selection).isEmpty())
					prevCompProject.setData(PROJECT_SELECTION_ID, data);
			}
		}
		_setInspectorData(previous, false, false);
	}

	protected void editComment(final Comp comp) {
		StringsEditor se = new StringsEditor(getSite().getShell()) {
			@Override
			protected void valueChange(String text) {
				UtilsText.isEmpty(text);
				if ("".equals(text)) //$NON-NLS-1$
					comp.setComment(new String[0]);
				else {
					final String[] strings = text.split(UtilsText.platformEOL);
					comp.setComment(strings);
				}
			}
		};
		String[] value = comp.getComment();
		// A missing comment opens as empty, and the editor is read-only while the project's code
		// generation is frozen.
		if (value==null) value = new String[0];
		final IPEProject project = comp.getProject();
		assert project!=null;
		se.setReadOnly(project.isCodeGenerationFrozen());
		se.editDialog(getSite().getShell(), value, MessageFormat.format("User comment for component {0}", comp.getName())); //$NON-NLS-1$
	}

	/**
	 * The new flag is read through isNewInspectorEnabled, so the custom pages are reloaded to pick
	 * it up.
	 */
	protected void changeInspectorLook(boolean graphicalView) {
		inspectorGraphicalMode = graphicalView;
		inspector.reloadCustomPages();
	}

	/**
	 * @see com.lorridor.ui.inspector.IInspectorPluginViewer#isNewInspectorEnabled()
	 */
	@Override
	public boolean isNewInspectorEnabled() {
		return inspectorGraphicalMode;
	}

	public void showGraphicalArea(boolean state) {
		// The flag goes into the preference node at once, and saveState flushes it.
		inspector.showGraphicalArea(state, true);
		prefs.putBoolean(GRAPHICAL_MODE_STATE, state);
	}

	@Override
	public InspItem openSearchDialog() {
		// Searches only for a Comp owner, over all page properties, with "?" as the initial
		// pattern; it returns null when there is no Comp or the dialog is cancelled.
		if (inspectorsOwner instanceof Comp) {
			SearchPropertyDialog dlg = new SearchPropertyDialog(getSite()
					.getShell(), false, inspector.getAllPageProperties());
			dlg.setTitle(InspectorStrings.InspectorView_SearchDlgTitle);
			dlg.setInitialPattern("?"); //$NON-NLS-1$
			if (dlg.open() == Window.OK) {
				InspItem item = (InspItem) dlg.getFirstResult();
				if (item != null) {
					if ( inspector.getVisibleCustomPage() instanceof InspectorTreePage) {
						InspectorTreePage treePage = (InspectorTreePage) inspector
								.getVisibleCustomPage();
						IPropertyView property = null;
						for (IPropertyView prop : treePage
								.getAllPagePropertyViews())
							if (prop.getID().equals(item.getSymbol())) {
								property = prop;
								break;
							}
						// A result not found on the tree page is returned without focusing it.
						if (property==null)
							return item;
						// When the found property sits above the current view level, "prompt" asks
						// with a remembered toggle, "always" switches without asking, and any
						// other value keeps the level.
						if (property.getVisibilityLevel() > getViewLevel()) {
							IPreferenceStore prefStore = InspectorActivator.getDefault().getPreferenceStore();
							prefStore.setDefault(AUTO_SWITCH_VIEW_LEVEL_FOR_SEARCH_PREF, "prompt"); //$NON-NLS-1$
							String pref = prefStore.getString(AUTO_SWITCH_VIEW_LEVEL_FOR_SEARCH_PREF);
							if ("prompt".equals(pref)) { //$NON-NLS-1$
								MessageDialogWithToggle dlgVisibility = MessageDialogWithToggle.openYesNoQuestion(getSite().getShell(), InspectorStrings.InspectorView_SearchDlgVisibilityTitle, InspectorStrings.InspectorView_SearchDlgVisibilityText, null, true, prefStore, AUTO_SWITCH_VIEW_LEVEL_FOR_SEARCH_PREF);
								if (dlgVisibility.getReturnCode()==IDialogConstants.YES_ID)
									setViewLevel((byte) property.getVisibilityLevel());
							} else if ("always".equals(pref)) //$NON-NLS-1$
								setViewLevel((byte) property.getVisibilityLevel());
						}
					}
					inspector.focusProperty(item.getSymbol());
				}
				return item;
			}
		}
		return null;
	}

	private void hookDoubleClickAction() {
	}

	private void showMessage(String message) {
		// Nothing is shown before createPartControl has run.
		if(parentComposite != null){
		MessageDialog.openInformation(parentComposite.getShell(),
				"Inspector", message); //$NON-NLS-1$
		}
	}

	/**
	 * Passing the focus request to the inspector.
	 */
	public void setFocus() {
		// Ignored after the view's controls are disposed.
		if (parentComposite.isDisposed())
			return;
		inspector.setFocus();
	}

	public void addDataChangeListener(IInspectorViewListener listener) {
		// Duplicates are ignored, so each listener is called once per change.
		synchronized (inspectorListeners) {
			if (!this.inspectorListeners.contains(listener))
				this.inspectorListeners.add(listener);
		}
	}

	public void removeDataChangeListener(IInspectorViewListener listener) {
		this.inspectorListeners.remove(listener);
	}


	@Override
	public IComponentInspector getInspector() {
		return inspector;
	}

	/**
	 * Applies a new owner. It detaches the view from the old owner and its project and resets undo
	 * and redo to the global context. It then attaches to the new owner, unless it is deleted, and
	 * updates menus, content, focus, title, notifications, the dirty mark and any pending focus
	 * request. Clearing inspectorsOwnerInProgress marks the pending request as applied.
	 */
	public void setInspectorData(IInspectorDescriptor[] descriptors,
			Object inspectorsOwner) {
		if ((this.inspectorsOwner!=null) && (this.inspectorsOwner instanceof IPEProjectObject)) {
			final IPEProjectObject bean = (IPEProjectObject)this.inspectorsOwner;
			bean.removeListener(this);
			final IPEProject project = bean.getProject();
			if (project!=null)
				project.removeListener(projectListener);
		}
		final UndoActionHandler undoActionTmp = undoAction;
		final RedoActionHandler redoActionTmp = redoAction;
		if (undoActionTmp != null)
			undoActionTmp.setContext(IOperationHistory.GLOBAL_UNDO_CONTEXT);
		if (redoActionTmp != null)
			redoActionTmp.setContext(IOperationHistory.GLOBAL_UNDO_CONTEXT);

		this.inspectorsOwner = inspectorsOwner;
		inspectorsOwnerInProgress = null;

		if ((this.inspectorsOwner!=null) && (this.inspectorsOwner instanceof IComponent)) {
			// Any IComponent owner is treated as a Comp here.
			final Comp bean = (Comp)this.inspectorsOwner;
			final ProjectPE project = (ProjectPE) bean.getProject();
			// A deleted component is replaced by nothing, so the inspector gets no owner and no
			// descriptors.
			if (bean.isComponentDeleted()) {
				inspectorsOwner = null;
				this.inspectorsOwner = null;
				descriptors = null;
			} else {
				bean.addListener(this);
				if ( project!=null) {
					project.addListener(projectListener);
					// Recorded so projectReloaded can find the same component again by id.
					project.setData(KEY_LAST_COMPONENT_ID, new Long(bean.getCompID()));
				}
			}
			// Undo and redo follow the component's project even when the component was deleted.
			if (project!=null) {
				if (undoActionTmp != null)
					undoActionTmp.setContext(project.getUndoContext());
				if (redoActionTmp != null)
					redoActionTmp.setContext(project.getUndoContext());
			}
		}

		if (undoActionTmp != null)
			undoActionTmp.update();
		if (redoActionTmp != null)
			redoActionTmp.update();

		updateMenusForComponent();

		inspector.setInspectorData(descriptors, inspectorsOwner);
		// Takes focus only when this view is the active part, so background updates do not steal
		// it.
		if(getSite().getPage().getActivePart() == getSite().getPart()){
			setFocus();
		}
		updatePartName();
		// Only the main view broadcasts owner changes; pinned copies stay silent.
		if (!isPinned())
			notifyInspectorChangeListeners();
		updateDirtyStatus();
        handlePendingFocusRequest();
	}

	/**
	 * Title is the configuration or component inspector name, plus " - name" or " - pinned name"
	 * for a Comp. Frozen code generation adds one suffix and otherwise a disabled component adds
	 * another. Example: enabled component UART1 in the main view gives the component inspector
	 * name plus " - UART1".
	 */
	private void updatePartName() {
		if (parentComposite.isDisposed())
			return;
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (parentComposite.isDisposed())
					return;
				if ( inspectorsOwner instanceof Comp) {
					final Comp comp = (Comp)inspectorsOwner;
					final IPEProject project = comp.getProject();
					String extraInfo = MessageFormat.format(isPinned()? " - pinned {0} ": " - {0}", comp.getName());
					if (project!=null && project.isCodeGenerationFrozen())
						extraInfo = extraInfo + " (disabled Processor Expert)"; //$NON-NLS-1$
					else if (!comp.isComponentEnabled())
						extraInfo = extraInfo + " (disabled component)"; //$NON-NLS-1$
					if (inspectorsOwner instanceof Configuration)
						setPartName(InspectorStrings.VIEW_CONFIGURATION_INSPECTOR + extraInfo);
					else
						setPartName(InspectorStrings.VIEW_COMPONENT_INSPECTOR + extraInfo);
				}
				else
					setPartName(InspectorStrings.VIEW_COMPONENT_INSPECTOR);
			}
		};
		// Display.getCurrent is null on non-UI threads, so off the UI thread the update is posted
		// as a UI job.
		if (Display.getCurrent()==parentComposite.getDisplay())
			runnable.run();
		else
			UIJobHelper.runUIJobSystem(runnable, parentComposite.getDisplay());
	}

	void updateDirtyStatus() {
		if (parentComposite.isDisposed())
			return;
		// Always posted as a UI job; the workbench reacts by asking isDirty again.
		UIJobHelper.runUIJobSystem(new Runnable() {
			public void run() {
				firePropertyChange(ISaveablePart2.PROP_DIRTY);
			}
		}, parentComposite.getDisplay());
	}

	/**
	 * Each plugin contributor is called on its own new thread and its exceptions are ignored. The
	 * thread reads inspectorsOwner when it runs, so it may see a later owner. View listeners are
	 * called in turn on a snapshot, each guarded by SafeRunner.
	 */
	private synchronized void notifyInspectorChangeListeners() {
		for (Object obj : inspectorPlugins) {
			InspectorPlugin plug = (InspectorPlugin) obj;
			new Thread(new Runnable(){
				public void run(){
					IInspectorComponentChanged contrib = plug.getContributor();
					if (contrib != null) {
						try {
							contrib.componentChanged(inspectorsOwner);
						} catch (Exception e) {
						}
					};
				}
			},InspectorStrings.InspectorView_InspectorThreadName).start();
		}
		for(final IInspectorViewListener listener : inspectorListeners.toArray(new IInspectorViewListener[0])){
			SafeRunner.run(new SafeRunnable() {
				public void run() throws Exception {
					listener.componentChanged(inspectorsOwner);
				}
			});
		}
	}

	/**
	 * Forces the current owner's descriptors to be fetched and applied again, through the
	 * history-recording path; nothing happens when no owner is shown.
	 */
	protected void reloadInspectorData() {
		if (inspectorsOwner==null)
			return;
		_setInspectorData(inspectorsOwner, true);
	}

	@Override
	public void setInspectorData(Object obj) {
		// Skips requests that would change nothing: null while empty, or the owner already shown.
		// It compares against the applied owner, not a pending one.
		if (inspectorsOwner == null && obj == null)
			return;
		if (inspectorsOwner == obj)
			return;
		_setInspectorData(obj, false);
	}

	/**
	 * Puts the new object into history only when asked, then sets button enablement and labels.
	 * Example: a previous Comp labelled ADC gives a backward text of the backward-to label plus "
	 * ADC"; a non-Comp entry keeps the plain label.
	 */
	private void updateForwardBackward(Object newComponent, boolean updateContent) {
		if (updateContent)
			forwardBackward.put(newComponent);
		final Action fAction = forwardAction;
		final Action bAction = backwardAction;
		if (fAction!=null && bAction!=null) {
			fAction.setEnabled(forwardBackward.hasNext());
			bAction.setEnabled(forwardBackward.hasPrevious());

			String nextName = ""; //$NON-NLS-1$
			String prevName = ""; //$NON-NLS-1$
			if (forwardBackward.hasNext()) {
				final Object nextObject = forwardBackward.getNext(false);
				if (nextObject instanceof Comp)
					nextName = ((Comp)nextObject).getLabel();
			}
			if (forwardBackward.hasPrevious()) {
				final Object prevObject = forwardBackward.getPrevious(false);
				if (prevObject instanceof Comp)
					prevName = ((Comp)prevObject).getLabel();
			}
			final String tooltipNext = "".equals(nextName)? InspectorStrings.InspectorView_Forward: InspectorStrings.InspectorView_ForwardTo + " " + nextName; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			final String tooltipPrev = "".equals(prevName)? InspectorStrings.InspectorView_Backward: InspectorStrings.InspectorView_BackwardTo + " " + prevName; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fAction.setToolTipText(tooltipNext);
			bAction.setToolTipText(tooltipPrev);
			fAction.setText(tooltipNext);
			bAction.setText(tooltipPrev);
		}
	}

	/**
	 * Each call bumps the request counter. The adapter lookup runs on a new thread, and the result
	 * is applied in a UI job only if the counter still matches. Example: requests for A then B get
	 * numbers 1 and 2; if A's job runs last it sees 1 not equal to 2 and drops.
	 */
	private void _setInspectorData(Object obj, boolean forceReload, boolean updateForwardBackward) {
		updateForwardBackward(obj, updateForwardBackward);

		// Set before the thread starts so selectDefaultComponentOrDefer sees the pending target
		// immediately.
		inspectorsOwnerInProgress = obj;
		final int request = ++inspectorDataRequests;
		new Thread(new Runnable() {
			public void run() {
				if ( parentComposite.isDisposed())
					return;
				// Look up the descriptor list provider adapted from the selected object
				final IInspectorListProvider inspListProvider;
				if (obj != null)
					inspListProvider = Platform.getAdapterManager().getAdapter(obj, IInspectorListProvider.class);
				else
					inspListProvider = null;

				// Switch to the UI thread for GUI update
				UIJobHelper.runUIJobSystem(new Runnable() {
					public void run() {
						// A newer request, whose lookup may have finished first, supersedes this one.
						if (parentComposite.isDisposed() || request != inspectorDataRequests)
							return;
						// Null clears the view; a pinned copy also clears its dirty mark and hides
						// itself.
						if (obj == null) {
							setInspectorData(null, null);
							if (isPinned()) {
								// the dirty mark is cleared before the view goes, or the workbench keeps it
								firePropertyChange(ISaveablePart2.PROP_DIRTY);
								final IViewSite site = getViewSite();
								final IWorkbenchPage activePage = site.getWorkbenchWindow().getActivePage();
								if (activePage!=null)
									activePage.hideView(InspectorView.this);
							}
							return;
						}

						// Without forceReload a request for the owner already shown changes
						// nothing; beanChanged's reload-all passes forceReload to rebuild anyway.
						if (!forceReload && inspectorsOwner == obj
								&& obj != null)
							return;

						// Objects with no IInspectorListProvider adapter clear the view.
						if (inspListProvider != null) {
							setInspectorData(inspListProvider
									.getListDescriptors(), obj);
						} else
							setInspectorData(null, null);
					}
				}, parentComposite.getDisplay());

			}
		}, "Inspector View - set Inspector Data").start(); //$NON-NLS-1$
	}

	/**
	 * The normal path, which records the object in history.
	 */
	private void _setInspectorData(Object obj, boolean forceReload) {
		_setInspectorData(obj, forceReload, true);
	}

	public int getViewLevel() {
		return inspector.getViewLevel();
	}

	/**
	 * Used by the search dialog. The radio checks compare each index directly with the inspector's
	 * new level, then the tree refreshes.
	 */
	public void setViewLevel(byte viewLevel) {
		inspector.setViewLevel(viewLevel);
		for (int i = 0; i < levelFilterActions.length; i++)
			levelFilterActions[i].setChecked(i == inspector.getViewLevel());
		inspector.refresh();
	}

	/* (non-Javadoc)
	 * @see com.lorridor.core.PEinterface.IPEBeanEventsListener#beanChanged(com.lorridor.core.IComponent, int)
	 */
	public void beanChanged(IComponent component, int changeType) {
		// Only events for the shown component matter. A refresh updates the tree, the light error
		// checkbox and the title. Deletion clears the view, and a pinned copy then hides.
		// Reload-all rebuilds the descriptors, and every owner event updates the dirty mark.
		if ( component==inspectorsOwner) {
			switch (changeType) {
			case CHANGE_REFRESH:
				inspector.refresh();
				updateActionState();
				updatePartName();
				break;
			case CHANGE_DELETED:
				setInspectorData(null);
				break;
			case CHANGE_ITEMS_RELOADED:
				inspector.itemsReloaded();
				break;
			case CHANGE_RELOAD_ALL:
				reloadInspectorData();
				break;
			default:
				break;
			}
			updateDirtyStatus();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart2#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		// Saving saves the owner's whole project; the dirty mark is refreshed afterwards.
		if (inspectorsOwner != null && (inspectorsOwner instanceof IPEProjectObject)) {
			final IPEProjectObject comp = (IPEProjectObject)inspectorsOwner;
			final IPEProject project = comp.getProject();
			assert project != null;
			project.doSave(monitor);
		}
		updateDirtyStatus();
	}

	/**
	 * Save As is not offered, as isSaveAsAllowed returns false.
	 */
	public void doSaveAs() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		// Dirty exactly when the owner's project is dirty; with no project object shown it is
		// never dirty.
		if (inspectorsOwner != null && (inspectorsOwner instanceof IPEProjectObject)) {
			final IPEProjectObject comp = (IPEProjectObject)inspectorsOwner;
			final IPEProject project = comp.getProject();
			assert project != null;
			return project.isDirty();
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isSaveOnCloseNeeded()
	 */
	public boolean isSaveOnCloseNeeded() {
		// Returning false means the workbench does not ask to save when this view closes.
		return false;
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart2#promptToSaveOnClose()
	 */
	public int promptToSaveOnClose() {
		// The owner's project decides the answer; without an owner the answer is YES.
		if (inspectorsOwner != null && (inspectorsOwner instanceof IPEProjectObject)) {
			final IPEProjectObject comp = (IPEProjectObject)inspectorsOwner;
			final IPEProject project = comp.getProject();
			assert project != null;
			return project.promptToSaveOnClose();
		}
		return ISaveablePart2.YES;
	}

	@Override
	public void dispose() {
		// Clearing the owner first removes the bean and project listeners before the helper is
		// disposed; the selection listener is removed through the same platform-version branch
		// that added it.
		setInspectorData(null, null);
		inspector.dispose();
		if (!isPinned())
			InspectorActivator.getDefault().setInspectorView(null);

		if (PlatformDetect.getPlatformVersion() >= 4)
			DirectSelectionService.getInstance().removeSelectionListener(
					PEApi.getProjectViewId(),
					fProjectPanelSelectionListener);
		else
			getSite().getWorkbenchWindow().getSelectionService()
					.removeSelectionListener(PEApi.getProjectViewId(),
							fProjectPanelSelectionListener);

		final ProjectManager projectManager = ProjectManager.getDefault();
		projectManager.removeListener(projectManagerListener);
		projectManager.getErrorManager().removeOpenMarkerListener(openMarkerListener);
		forwardBackward.dispose();

		super.dispose();
	}

	public boolean isDebugMode() {
		// Decides the upper visibility bound, and so how many level actions makeActions creates.
		return PEDebug.isFSLdebug();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Answers in order: the view itself for IInspectorPluginViewer, then the helper, then the
		// undo context of a Comp owner's project, then the superclass.
		if (adapter==IInspectorPluginViewer.class)
			return this;
		final Object result = inspector.getAdapter(adapter);
		if (result!=null)
			return result;
		if( adapter == IUndoContext.class
			&& inspectorsOwner != null
			&& inspectorsOwner instanceof Comp){
				final ProjectPE project = (ProjectPE) ((Comp)inspectorsOwner).getProject();
				if (project!=null)
					return project.getUndoContext();
		}
		return super.getAdapter(adapter);
	}

	private void activateContext() {
		// Activates the inspector's key binding context for this part's site, so commands bound to
		// it apply while the view is active.
		IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext("com.lorridor.ui.inspector.views.InspectorView.context"); //$NON-NLS-1$
	}
}
