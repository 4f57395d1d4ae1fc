/*
 * Builds a tabbed inspector. A horizontal sash holds an optional structure view on the left and a
 * tab folder on the right, where each tab shows either a standard tree page wrapping an inspector
 * descriptor or a custom page contributed through an extension. setInspectorData is the entry
 * point: it resets the shared custom data, rebuilds the tabs, rebuilds the structure area,
 * reselects the previously chosen page and refreshes tab error images and the tree's enabled
 * state. The selected tab name, previous tab name, plugin id and page are kept across rebuilds so
 * the same page comes back. Error decoration and structure updates run as UI jobs on the folder's
 * display and check for disposal first.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.IComponent;
import com.lorridor.core.InspList;
import com.lorridor.core.PEinterface.IPEProjectObject;
import com.lorridor.core.SharedPEImages;
import com.lorridor.core.adapters.IInspectorDescriptor;
import com.lorridor.core.items.InspItem;
import com.lorridor.debug.Logging;
import com.lorridor.ui.inspector.IComponentInspector;
import com.lorridor.ui.inspector.IInspectorPluginViewer;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.internal.CustomPageExtension;
import com.lorridor.ui.inspector.internal.StructureViewExtension;
import com.lorridor.ui.inspector.ui.internal.pages.ICustomPageNoLicense;
import com.lorridor.ui.inspector.ui.internal.pages.InspectorTreePage;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.lang.ThrowableStackTracePrinter;
import com.lorridor.utils.runtime.Rap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.osgi.service.prefs.Preferences;

/**
 * Implements the multi-tab inspector base functionality
 * <p>
 * <b>IMPORTANT NOTE:</b> This class is not considered part of the
 * public API, and plugins may not use this class or instantiate it.
 * </p>
 */
public class InspectorFolderHelper extends InspectorHelper implements IComponentInspector {
  
  
  /**
   * Marker for "no id" or "no name". getPluginId returns it when a page has no descriptor, and
   * restoreTabSelection stores it when no tabs exist.
   */
  @NonNull
  private static final String EMPTY_STRING = ""; //$NON-NLS-1$

  /**
   * Right pane of the sash. Each tab created by createTabs carries its page as data, which is
   * cleared just before the tab is disposed.
   */
  CTabFolder fTabFolder;

  /**
   * Descriptors from the last setInspectorData call. Null means no data yet, which makes
   * applyComponentStateToUI return early; reloadCustomPages rebuilds the tabs from them.
   */
  private IInspectorDescriptor[] descriptors;

  /**
   * Text of the selected tab. Together with fSelectedPluginId it lets a rebuild reselect the same
   * page.
   */
  String fSelectedTabName;
  /**
   * Tab name selected before the current one. restoreTabSelection falls back to it when the
   * current name no longer exists.
   */
  @Nullable
  String fPreviousTabName = null;

  /**
   * Descriptor id of the selected page, or empty when the page has no descriptor. Matching on it,
   * or on a page's replaces id, beats matching on tab text.
   */
  String fSelectedPluginId;
  /**
   * Page shown by the selected tab. It is set by showContentForTab and reset to null when new data
   * arrives.
   */
  IInspectorCustomPage fSelectedPage;

  /**
   * Control created by the superclass inside the tab folder. It is handed to each standard tree
   * page and, under RAP, set directly as the tab control.
   */
  private Control fStdTabContent;

  /**
   * Left pane of the sash that hosts the structure view's control. Its children are disposed on
   * each structure refresh.
   */
  private Composite componentStructurePanel;
  
  private boolean fStructureAreaIsShowing = false;
  private boolean fStructureAreaInitialized = false;

  /**
   * Splits the structure panel from the tab folder. Its weights are persisted through
   * loadPreferences and savePreferences.
   */
  private SashForm inspectorPanel;
  
  /**
   * First structure view contributed for the current component, or null. It is disposed and looked
   * up again on each showStructureArea call.
   */
  IInspectorStructureView structureView;
  
  /**
   * Data shared with custom page extensions. It holds the editing-type and licensedUI flags from
   * initializeDefaultCustomData, is cleared on new data, and is exposed through getInspectorData
   * and setInspectorData.
   */
  private Map<String, Object> inspectorCustomData = new HashMap<String, Object>();

  /**
   * Custom extension pages mapped to their descriptors, which give ids, replaces ids and symbols.
   * Each createTabs call replaces this map.
   */
  private Map<IInspectorCustomPage, InspectorCustomPageDescriptor> fCustomPages = new Hashtable<IInspectorCustomPage, InspectorCustomPageDescriptor>(0);
  
  /**
   * Descriptors built for standard tree pages so that getPluginId also works for them.
   */
  private Map<IInspectorCustomPage, InspectorCustomPageDescriptor> fStandardPages = new Hashtable<IInspectorCustomPage, InspectorCustomPageDescriptor>(0);
    
  /**
   * Toolbar in the folder's top-right corner. It is visible only when the selected custom page
   * lists symbols or restore-default items.
   */
  private ToolBar fRestoreBar;
  
  /**
   * Set by setInspectorViewOwner. It is passed to page filters and returned from getAdapter when
   * it is an IInspectorPluginViewer.
   */
  private IAdaptable inspectorPluginViewer;
  
  /**
   * True while createTabs disposes old tabs, so the selection listener ignores events fired by
   * that disposal.
   */
  boolean fDisposingTabs; 
  
  public InspectorFolderHelper(Composite parent) {
    super(parent);
  }

  /**
   * The structure panel is created before the folder, which makes it the sash's first (left)
   * child; the weights {2,3} apply in that child order. The sash divider is one pixel wide. The
   * tab folder is returned as the main control even though the sash is its parent.
   */
  protected Control createControl(Composite parent) {
    inspectorPanel = new SashForm(parent, SWT.HORIZONTAL | SWT.BORDER);
    inspectorPanel.setSashWidth(1);
    
    componentStructurePanel = new Composite(inspectorPanel,SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    componentStructurePanel.setLayout(gridLayout);
    
    createTabFolder();
    
    return fTabFolder;
  }

  /**
   * Selects the tab whose data is the given page and runs the same handling as a user click.
   * Returns true if the page is already selected or a tab holds it, and false otherwise.
   */
  private boolean switchToPage(@NonNull IInspectorCustomPage page) {
    if (fSelectedPage == page) {
      return true;
    }
    
    for (CTabItem tabItem : fTabFolder.getItems()) {
      if (tabItem.getData() == page) {
        fTabFolder.setSelection(tabItem);
        processSwitchedTab(tabItem);
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Shared by the selection listener and switchToPage. Tabs without data are ignored. Any
   * exception is printed and logged, and the remaining fields are not updated.
   */
  void processSwitchedTab(@NonNull final CTabItem tabItem) {
    try {
      if (tabItem.getData() != null) {
        showContentForTab(tabItem);
        setFocus();
        // The old name must be saved before it is overwritten, so that restoreTabSelection can
        // fall back to it after a rebuild.
        fPreviousTabName = fSelectedTabName;
        fSelectedTabName = tabItem.getText();
        Object data = tabItem.getData();
        fSelectedPluginId = getPluginId((IInspectorCustomPage) data);
        fSelectedPage = (IInspectorCustomPage) data;
      }
    } catch (Exception e) {
      e.printStackTrace();
      Logging.log(e.getLocalizedMessage(), null);
      return;
    }
    
  }

  /**
   * Creates the folder, the superclass's standard content, the selection listener and a hidden
   * restore toolbar. It leaves the structure area hidden, so the folder starts maximized.
   */
  private void createTabFolder() {
    fTabFolder = new CTabFolder(inspectorPanel, SWT.TOP | SWT.FLAT);

    try {
      // setSimple is invoked reflectively, failures are ignored
      fTabFolder.getClass().getMethod("setSimple", new Class[]{boolean.class}).invoke(fTabFolder, new Object[]{Boolean.FALSE}); //$NON-NLS-1$
    } catch (Exception ignored) {      
    }
    
    fTabFolder.setSelectionForeground(inspectorPanel.getDisplay().getSystemColor(SWT.COLOR_BLUE));

    // generate standard inspector tab page content
    fStdTabContent = super.createControl(fTabFolder);

    fTabFolder.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // Disposing a selected tab can fire a selection event. Handling it would record a tab that
        // is about to vanish.
        if (fDisposingTabs)
          return;
        
        CTabItem tabItem = (CTabItem)event.item;
        if (tabItem == null) {
          return;
        }
        processSwitchedTab(tabItem);
      }       
    });
    
    // The left pane gets 2 parts and the right pane 3. For example, a 500 pixel wide sash gives
    // about 200 and 300 pixels.
    inspectorPanel.setWeights(new int[]{2,3});
    showStructureArea(false);
    
    fRestoreBar = new ToolBar(fTabFolder, SWT.FLAT);
    fTabFolder.setTopRight(fRestoreBar, SWT.RIGHT);
    fRestoreBar.setVisible(false);
    
    // Takes the larger of the toolbar height and the current tab height, so the top-right toolbar
    // fits within the tab row.
    fTabFolder.setTabHeight(Math.max(fRestoreBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, fTabFolder.getTabHeight()));
    fTabFolder.layout();
  }

  /**
   * Disposes every child of the structure panel and lays it out again. It runs before a new
   * structure view creates its control.
   */
  private void disposeStructureAreaContents() {
    // delete old structure area content
    for (Control child : componentStructurePanel.getChildren()) {
      child.dispose();
    }
    
    componentStructurePanel.layout(true);
  }
  
  /**
   * Disposes the current structure view. Only when show is true and the owner is an IComponent
   * does it ask the extension for views, and it takes the first one. The area is shown only if a
   * view was found; otherwise the tab folder is maximized in the sash, which hides the left pane.
   */
  private void showStructureArea(boolean show) {
    boolean doNothing = false;
    
    // Structure view need to be updated
    if (structureView != null) {
      structureView.dispose();
      structureView = null;
    }
    if (show && inspectorsOwner instanceof IComponent) {
      IInspectorStructureView[] structureViews = StructureViewExtension.getStructureViews((IComponent)inspectorsOwner);
      if (structureViews.length > 0) {
        structureView = structureViews[0];
      }
    }
    
    // For example, show=true with no contributed view ends up false, and the folder is maximized.
    show &= structureView != null;
    
    if (doNothing && fStructureAreaInitialized)
      return;
    
    fStructureAreaIsShowing = show;
    fStructureAreaInitialized = true;
    
    disposeStructureAreaContents();
    
    if (show) {
      if (structureView != null) {
        // The view gets the inspector and builds its control before it receives the component
        // input.
        structureView.setInspectorView(this);
        // create new structure area content
        structureView.createControl(componentStructurePanel);
        structureView.setInput((IComponent) inspectorsOwner);
      }

      componentStructurePanel.layout(true);
      
      // Un-maximizing lets both panes take their sash weights again.
      if (inspectorPanel.getMaximizedControl() != null) {
        inspectorPanel.setMaximizedControl(null);
      }
    }
    else {
      if (inspectorPanel.getMaximizedControl() != fTabFolder) {
        inspectorPanel.setMaximizedControl(fTabFolder); 
      }
    }
    
    fTabFolder.getParent().layout(true);
  }
  
  /**
   * Disposes the old tabs and their pages, then collects custom pages for project objects and
   * builds one tree page per descriptor. It sorts all pages, drops those whose showFor is false or
   * not allowed to run, and removes pages overridden by filter pages. Finally it creates one tab
   * per remaining page and selects the best match for the remembered id or name.
   */
  private void createTabs(IInspectorDescriptor[] descriptors, Object inspectorsOwner) {
    // The folder is hidden during disposal, and the finally block shows it again even if disposal
    // throws.
    fTabFolder.setTabList(null);
    fTabFolder.setVisible(false);

    try {
      fDisposingTabs = true;
      for (CTabItem tabItem : fTabFolder.getItems()) {
        Object data = tabItem.getData();
        if (data instanceof IInspectorCustomPage) {
          final IInspectorCustomPage customPage = (IInspectorCustomPage) data;
          // SafeRunner keeps one failing page dispose from stopping the loop over the remaining
          // tabs.
          SafeRunner.run(new SafeRunnable() {
            @Override
            public void run() throws Exception {
              customPage.dispose();
            }
          });
        }
        // Data is cleared before dispose, so any event fired by the disposal sees no page.
        tabItem.setData(null);
        
        try {
          tabItem.dispose();
        } catch (Exception exc) {
          InspectorActivator.log(exc);
        }
      }
    } finally {
      fDisposingTabs = false;
      fTabFolder.setVisible(true);
    }

    // Both maps start empty, so descriptors of the previous owner's pages are no longer found.
    fCustomPages = new Hashtable<IInspectorCustomPage, InspectorCustomPageDescriptor>(0);
    fStandardPages = new Hashtable<IInspectorCustomPage, InspectorCustomPageDescriptor>(0);

    IComponent peProjObj = null;

    if (inspectorsOwner instanceof IPEProjectObject) {
      peProjObj = (IComponent)inspectorsOwner;

      // The option holds comma-separated page ids; for example, "a,b" disables pages a and b. When
      // the option is absent, null is passed as the disabled set.
      String disabledPagesStr = peProjObj.getOptionsEntryString("UI_InspectorDisabledCustomViews"); //$NON-NLS-1$
      Set<String> disabledPageIds = null; 
      if (disabledPagesStr != null) {
        disabledPageIds = new HashSet<String>(Arrays.asList(disabledPagesStr.split(",")));
      }    
        
      fCustomPages = CustomPageExtension.getPages(peProjObj, inspectorCustomData, disabledPageIds);
    }
    
    // With no descriptors and no custom pages, the folder stays empty. restoreTabSelection then
    // clears the input.
    if ((descriptors == null || descriptors.length == 0) && fCustomPages.size() == 0) {
      return;
    }
    
    CTabItem selectedTabItem = null;
    
    ArrayList<InspectorTreePage> stdPages = new ArrayList<InspectorTreePage>();
    ArrayList<InspectorCustomPageDescriptor> stdDescriptors = new ArrayList<InspectorCustomPageDescriptor>();
    if (descriptors != null) {
      for (IInspectorDescriptor descr : descriptors) {
        // Each tree page is built on the shared standard content. Its descriptor carries only the
        // inspector descriptor's id, which lets plugin-id matching work.
        InspectorTreePage stdPage = new InspectorTreePage(descr, fStdTabContent);
        stdPages.add(stdPage);

        InspectorCustomPageDescriptor pageDescr = new InspectorCustomPageDescriptor();
        pageDescr.setPage(stdPage);
        pageDescr.setId(descr.getId());
        stdDescriptors.add(pageDescr);
        fStandardPages.put(stdPage, pageDescr);
      }
    }

    // Standard pages come first. When custom pages exist, the whole list is sorted using the
    // descriptors of both kinds.
    Vector<IInspectorCustomPage> sortedPages = new Vector<IInspectorCustomPage>(stdPages);
    if (!fCustomPages.isEmpty()) {
      sortedPages.addAll(fCustomPages.keySet());
      ArrayList<InspectorCustomPageDescriptor> tmpDescr = new ArrayList<>();
      tmpDescr.addAll(stdDescriptors);
      tmpDescr.addAll(fCustomPages.values());
      CustomPageExtension.sortPages(sortedPages, tmpDescr);
    }
    
    // we are part of PEx and let's try to facilitate UI customization (at least for components)
    boolean foundBestPageById = false;
    // Set by initializeDefaultCustomData. "invalid" means the component requests a licensed UI but
    // is not ready to edit or has a reason to hide it.
    boolean invalidLicense = "invalid".equals(inspectorCustomData.get("com.lorridor.ui.inspector.component.licensedUI")); //$NON-NLS-1$ //$NON-NLS-2$
    for (Iterator<IInspectorCustomPage> pageIter = sortedPages.iterator(); pageIter.hasNext();) {
      IInspectorCustomPage page = pageIter.next();
      // A local holder lets showFor run through SafeRunner while its result can still be read
      // afterwards. show stays false if showFor throws or is never run.
      class PageSafeRunnable extends SafeRunnable {
        boolean show = false;
        IInspectorCustomPage customPage = null;
        IComponent input = null;
        public void run() throws Exception {
          show = customPage.showFor(input);
        }
      }
      
      PageSafeRunnable psr = new PageSafeRunnable();
      psr.input = peProjObj;
      psr.customPage = page;
      
      // With an invalid license, only ICustomPageNoLicense pages are asked. Every other page keeps
      // show false and is removed.
      if (!invalidLicense || page instanceof ICustomPageNoLicense) {
        SafeRunner.run(psr);
      }
      if (!psr.show) {
        pageIter.remove();
      }
    }
    
    // filter/remove overridden custom pages
    Collection<IInspectorCustomPage> customPages = filterAlternativeCustomPages(sortedPages);
    
    for (IInspectorCustomPage page : customPages) {
      CTabItem newTab = new CTabItem(fTabFolder, SWT.NONE);
      newTab.setData(page);

      // set page name
      newTab.setText(page.getName());

      // generate content, which is either
      // a) new custom page or
      // b) current standard page, specific for currently selected tab
      Control customPageControl ;
      try {
        // Pages that need a back reference to this inspector get it before their control is
        // created.
        if (page instanceof IInspectorCustomPage2) {
          ((IInspectorCustomPage2)page).setInspectorView(this);
        }
        customPageControl = page.createControl(fTabFolder);
      } catch (Exception exc) {
        // IMPORTANT: Catch failures here. 
        // Otherwise an exception will prevent the entire control to be built, so the other custom pages
        // would also fail do create
        customPageControl = createControlForFailedPage(fTabFolder, exc);
        InspectorActivator.log(exc);
      } catch (LinkageError exc) {
        customPageControl = createControlForFailedPage(fTabFolder, exc);
        InspectorActivator.log(exc);
      }
      newTab.setControl(customPageControl);
      
      // remember tab to be selected first time
      if (!foundBestPageById && fSelectedPluginId != null && !EMPTY_STRING.equals(fSelectedPluginId) && 
          (fSelectedPluginId.equals(getPluginId(page)) || fSelectedPluginId.equals(getPluginReplaceId(page))) ) {
        selectedTabItem = newTab;
        foundBestPageById = true;
      }
      else if (!foundBestPageById && selectedTabItem == null && fSelectedTabName != null && fSelectedTabName.equals(page.getName())) {
        selectedTabItem = newTab;
      }
    }
    
    // set default tab, that is tab which has been selected previously
    if (selectedTabItem != null) {
      fTabFolder.setSelection(selectedTabItem);
    }
    
    // tab may be not selected, so select first tab
    int selItemIdx = fTabFolder.getSelectionIndex();
    if (selItemIdx != -1) {
      showContentForTab(fTabFolder.getItem(selItemIdx));
    }
    else if (fTabFolder.getItemCount() > 0) {
      showContentForTab(fTabFolder.getItem(0));
    }
  }
  
  /**
   * Filter a list of valid custom pages by removing alternative pages 
   * that have been modified using the IInspectorCustomPageFilter interface.
   * 
   * @param customPages  The list of valid custom pages
   * @return  A filtered collection of valid custom pages
   */
  private Collection<IInspectorCustomPage> filterAlternativeCustomPages(Collection<IInspectorCustomPage> customPages) {    
    // First check if there are any pages that implement IInspectorCustomPageFilter
    boolean filteringNeeded = false;
    for (IInspectorCustomPage page : customPages) {
      if (page instanceof IInspectorCustomPageFilter) {
        filteringNeeded = true;
        break;
      }
    }
    
    // Skip every step if no alternative pages present
    if (!filteringNeeded) {
      return new ArrayList<IInspectorCustomPage>(customPages);
    }
    
    Collection<IInspectorCustomPage> result = new ArrayList<IInspectorCustomPage>();
    Collection<IInspectorCustomPage> pagesToRemove = new ArrayList<IInspectorCustomPage>();
    ArrayList<InspectorCustomPageDescriptor> pageDescriptors = new ArrayList<InspectorCustomPageDescriptor>();
    // Add all valid pages even if they are being overridden at the moment
    pageDescriptors.addAll(fStandardPages.values());
    pageDescriptors.addAll(fCustomPages.values());
    
    // Remove descriptors of overridden pages, only valid pages will be sent for the filtering
    for (Iterator<InspectorCustomPageDescriptor> iterator = pageDescriptors.iterator(); iterator.hasNext();) {
      InspectorCustomPageDescriptor descr = iterator.next();
      // Descriptors of pages already dropped, for example by showFor, are not offered to the
      // filters.
      if (!customPages.contains(descr.getPage())) {
        iterator.remove();
      }
    }
    
    // Copy all available custom pages, removals are made only in a limited number of cases 
    result.addAll(customPages);
    
    // Filter out invalid custom pages
    for (IInspectorCustomPage page : customPages) {
      if (page instanceof IInspectorCustomPageFilter) {
        IInspectorCustomPageFilter filtering = (IInspectorCustomPageFilter)page;
        Collection<? extends IInspectorCustomPage> pagesToFilter = filtering.getPagesToFilter(pageDescriptors, inspectorPluginViewer);
        if (pagesToFilter != null) {
          pagesToRemove.addAll(pagesToFilter);
        }
      }
    }
    
    if (!pagesToRemove.isEmpty()) {
      result.removeAll(pagesToRemove);
    }
    
    return result; 
  }
  
  /**
   * Builds a read-only, wrapping text that shows a fixed message followed by the stack trace, so a
   * broken page still gets a tab.
   */
  private static Control createControlForFailedPage(Composite parent, Throwable actualExc) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(new FillLayout());
    Text text = new Text(panel, SWT.READ_ONLY | SWT.WRAP);
    text.setText("Page failed to initialize.\n\n" + ThrowableStackTracePrinter.getStackTrace(actualExc)); //$NON-NLS-1$
    return panel;
  }
  
  /**
   * IInspectorCustomPage2 pages handle focus themselves. Otherwise it refocuses whichever control
   * on the display already holds focus, or the folder when none does.
   */
  public void setFocus() {
    IInspectorCustomPage page = getVisibleCustomPage();
    if (page instanceof IInspectorCustomPage2) {
      ((IInspectorCustomPage2)page).setFocus();
    }
    else {
      Control control = fTabFolder.getDisplay().getFocusControl();
  
      if (control != null) {
        control.setFocus();
      }
      else {
        fTabFolder.setFocus();
      }
    }
  }

  /**
   * Stores the owner and descriptors before the disposal check, so a later reload still has them.
   * Null descriptors clear the tabs, the structure area, the selection and the viewer input, and
   * log a message if an owner was given. Otherwise the custom data is filled first, because
   * createTabs reads the license flag and passes the map to page lookup; then come the tabs, the
   * structure area, tab restoration and the UI state.
   */
  public void setInspectorData(IInspectorDescriptor[] descriptors, Object inspectorsOwner) {
    setInspectorsOwner(inspectorsOwner);
    this.descriptors = descriptors;
    
    if (getViewer().getControl().isDisposed() ||fTabFolder.isDisposed())
      return;
    
    
    inspectorCustomData.clear();
    // Cleared so that a page of the previous owner is not reported as visible while the tabs are
    // rebuilt.
    fSelectedPage = null;
    if (descriptors == null) {
      createTabs(null, null);
      showStructureArea(false);
      getViewer().setSelection(StructuredSelection.EMPTY);
      getViewer().setInput(null);
      
      if (inspectorsOwner != null) {
        Logging.log("Null data", null); //$NON-NLS-1$
      }
      
      return;
    }

    getViewer().setSelection(StructuredSelection.EMPTY);
    initializeDefaultCustomData(inspectorsOwner);
    
    createTabs(descriptors, inspectorsOwner);
    showStructureArea(true);
    restoreTabSelection();
    applyComponentStateToUI();
  }
  
  
  /**
   * Picks the tab to show after a rebuild. An id or replaces-id match wins and stops the loop;
   * otherwise it takes a tab whose text equals the current name, then one matching the previous
   * name, and finally the first tab. Name and id are then shifted the same way as in
   * processSwitchedTab. With no tabs, the input is cleared and the name and id are reset to empty.
   */
  private void restoreTabSelection() {
    CTabItem[] tabs = fTabFolder.getItems();
    if (tabs.length == 0) {
      setInput(null);
      fSelectedTabName = EMPTY_STRING;
      fSelectedPluginId = EMPTY_STRING;
      return;
    }
    
    // search for tab to be selected, if new description doesn't contain previously selected tab
    // select first tab
    CTabItem tabToSelect = tabs[0];
    CTabItem potentialTabToSelect = null;
    boolean found = false;
    for (CTabItem tab : tabs) {
      // remember tab to be selected first time
      if (tab.getData() != null) {
        IInspectorCustomPage page = (IInspectorCustomPage)tab.getData();
        if (fSelectedPluginId != null && !EMPTY_STRING.equals(fSelectedPluginId) && 
            (fSelectedPluginId.equals(getPluginId(page)) || fSelectedPluginId.equals(getPluginReplaceId(page))) ) {
          tabToSelect = tab;
          found = true;
          break;
        }
      }
      // Name matching does not break the loop, so a later tab with an id match still wins. For
      // example, with tabs [A,B], current name "B", previous "A" and an empty id: A becomes the
      // fallback and B is chosen.
      if (tab.getText().equals(fSelectedTabName)) {
        tabToSelect = tab;
        found = true;
      } else if (tab.getText().equals(fPreviousTabName)) {
        potentialTabToSelect = tab;
      }
    }
    
    if (!found && potentialTabToSelect != null) {
      tabToSelect = potentialTabToSelect;
    }
    
    // Content is prepared again only when the selection actually changes.
    if (fTabFolder.getSelection() != tabToSelect) {
      fTabFolder.setSelection(tabToSelect);
      showContentForTab(tabToSelect);
    }
    
    fPreviousTabName = fSelectedTabName;
    fSelectedTabName = tabToSelect.getText();
    fSelectedPluginId = getPluginId((IInspectorCustomPage) tabToSelect.getData());
  }

  /**
   * Stores "true"/"false" strings for a Configuration owner, a CPU owner and a non-CPU Bean owner.
   * licensedUI is "no" unless a Comp's LicensedUI option equals "yes" in any case. It is then
   * "valid" if the Comp is ready to edit and has no hide reason, otherwise "invalid". For example,
   * option "YES" with the Comp not ready gives "invalid".
   */
  protected void initializeDefaultCustomData(Object inspOwner) {
    inspectorCustomData.put("com.lorridor.ui.inspector.editing.configuration", Boolean.toString(inspOwner instanceof Configuration)); //$NON-NLS-1$
    inspectorCustomData.put("com.lorridor.ui.inspector.editing.cpu", Boolean.toString(inspOwner instanceof CPU)); //$NON-NLS-1$
    inspectorCustomData.put("com.lorridor.ui.inspector.editing.component", Boolean.toString(!(inspOwner instanceof CPU) && inspOwner instanceof Bean)); //$NON-NLS-1$

    if (inspOwner instanceof Comp) {
      Comp comp = (Comp) inspOwner;
      
      inspectorCustomData.put("com.lorridor.ui.inspector.component.licensedUI",  //$NON-NLS-1$
          "yes".equalsIgnoreCase(comp.getOptionsEntryString("LicensedUI")) ? 
              comp.isReadyToEdit() && comp.getReasonToHideCompomponentUI() == null ? "valid" : "invalid" : "no"); //$NON-NLS-1$
    }
    else { 
      inspectorCustomData.put("com.lorridor.ui.inspector.component.licensedUI", "no"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
  
  /**
   * Records the page as selected even when it is null. A standard tree page hides the restore bar
   * and feeds its descriptor's input to the tree viewer, and under RAP the shared control is set
   * again on the tab. A custom page gets the owner through SafeRunner and decides whether the
   * restore bar is visible.
   */
  void showContentForTab(CTabItem tabItem) {
    final Object data = tabItem.getData();

    // Store selected page
    fSelectedPage = (IInspectorCustomPage)data;
    
    if (data == null) {
      return;
    }

    List<String> itemsFromPage;
    if (data instanceof InspectorTreePage) {
      if (Rap.isActive()) {
        tabItem.setControl(fStdTabContent);
      }
      fRestoreBar.setVisible(false);
      IInspectorDescriptor descr = ((InspectorTreePage)data).getDescr();
      setInput(descr.getInput());
    }
    else if (data instanceof IInspectorCustomPage) {
      final IInspectorCustomPage customPage = (IInspectorCustomPage) data;
      
      // run setInput in a safe runner
      SafeRunner.run(new SafeRunnable() {
        @Override
        public void run() throws Exception {
          customPage.setInput((IComponent)inspectorsOwner);
        }
      });
      
      // Symbols come from the page's extension descriptor. For example, two symbols plus one
      // restore-default item make three entries, so the bar is shown.
      itemsFromPage = new ArrayList<String>(Arrays.asList(fCustomPages.get(customPage).getSymbols()));
      
      if (customPage instanceof IInspectorRestoreDefaultPage) {
        IInspectorRestoreDefaultPage page = (IInspectorRestoreDefaultPage)customPage;
        itemsFromPage.addAll(Arrays.asList(page.getInspectorItems()));
      }
      
      if (itemsFromPage.size() > 0) {
        fRestoreBar.setVisible(true);
      } else {
        fRestoreBar.setVisible(false);
      }
    }
  }
  
  /**
   * Returns the tab text, not a page or id.
   */
  public String getSelectedPage() {
    return fSelectedTabName;
  }
  
  @Override
  public IInspectorCustomPage getVisibleCustomPage() {
    return fSelectedPage;
  }
  
  /**
   * After the superclass refresh, tab errors, the enabled state and the structure view are
   * updated, each through a UI job.
   */
  public void refresh() {
    super.refresh();
    applyComponentStateToUI();
    updateStructureView();
  }
  
  /**
   * The job runs later on the UI thread, so both disposal and structureView are checked again
   * inside it; the view may have been replaced by then.
   */
  protected void updateStructureView() {
    if (fTabFolder.isDisposed()) {
      return;
    }
    
    if (structureView != null) {
      UIJobHelper.runUIJobSystem(new Runnable() {
        
        @Override
        public void run() {
          if (isDisposed()) {
            return;
          }
          
          if (structureView != null) {
            structureView.componentUpdated();
          }
        }}, fTabFolder.getDisplay());
    }
  }

  /**
   * Disposal is judged by the tree viewer's control.
   */
  boolean isDisposed() {
    return getViewer().getControl().isDisposed();
  }
  
  /**
   * Returns early before the first setInspectorData call or after the folder is disposed. In a UI
   * job, it sets the error image on each tab whose page status is ERROR and clears it on the
   * others. It then enables the tree only if an IComponent owner is ready to edit; any other owner
   * keeps the tree enabled.
   */
  protected void applyComponentStateToUI() {
    // not initialized yet
    if (descriptors == null) {
      return;
    }
    
    if (fTabFolder.isDisposed()) {
      return;
    }
    
    // update tab error images and tree state in the UI thread
    UIJobHelper.runUIJobSystem(new Runnable() {
      public void run() {
        if (getViewer().getControl().isDisposed()) {
          return;
        }

        // 1. Update tab errors
        for (CTabItem tab : fTabFolder.getItems()) {
          boolean showError = false;
          
          Object data = tab.getData();
          if (data instanceof IInspectorCustomPage) {
            IStatus status = ((IInspectorCustomPage)data).getStatus();
            showError = status != null && status.getSeverity() == IStatus.ERROR; 
          }
    
          tab.setImage(showError ? SharedPEImages.getPEImage("decorators/error.gif") : null); //$NON-NLS-1$ 
        }
        
        fTabFolder.redraw();
    
        // 2. Disable if necessary
        if (inspectorsOwner instanceof IComponent) {
          IComponent comp = ((IComponent)inspectorsOwner); 
          safeTreeSetEnabled(comp.isReadyToEdit());
        }
        else {
          safeTreeSetEnabled(true);
        }
      }
    }, fTabFolder.getDisplay());
  }
  
  /**
   * The enabled state is set only when it differs from the current one.
   */
  protected void safeTreeSetEnabled(boolean state) {
    // change the enabled state only when it differs
    if (getViewer().getTree().isEnabled() == state) {
      return;
    }
    getViewer().getTree().setEnabled(state);
  }
  
  /**
   * Returns list of all items in the page
   */
  public Collection<InspItem> getAllPageProperties() {
    // Only IInspectorCustomPage2 pages can list their items; any other visible page yields an
    // empty list.
    if (getVisibleCustomPage() instanceof IInspectorCustomPage2) {
      return ((IInspectorCustomPage2)getVisibleCustomPage()).getAllPageProperties();
    }
    else {
      return Collections.emptyList();
    }
  }
  
  /**
   * Any status other than OK counts, so non-error severities are included. The page's item order
   * is kept.
   */
  public Collection<InspItem> findAllErrorItems() {
    ArrayList<InspItem> errorProps = new ArrayList<InspItem>();
    Collection<InspItem> allProps = getAllPageProperties();
    for (InspItem property : allProps) {
      if (property.getStatus() != IStatus.OK) {
        errorProps.add(property);
      }
    }
    return errorProps;
  }

  /**
   * Focuses the first such item by its symbol, and does nothing when there are none.
   */
  public void focusToErrorItem() {
    Collection<InspItem> items = findAllErrorItems();
    if (!items.isEmpty()) {
      InspItem item = items.iterator().next();
      focusProperty(item.getSymbol());
    }
  }
  
  /**
   * Throws before changing anything unless the input is an InspList or an InspItem.
   */
  public void setInputToCurrentView(Object input) {
    if (!(input instanceof InspList) && !(input instanceof InspItem)) {
      throw new IllegalArgumentException("Allowed only instances of InspList or InspItem");
    }
    setInput(input);
    applyComponentStateToUI();
  }

  public Object getInspectorData(String key) {
    return inspectorCustomData.get(key);
  }
  
  /**
   * Values stay until the next setInspectorData call clears the map. initializeDefaultCustomData
   * overwrites its own keys.
   */
  public void setInspectorData(String key, Object value) {
    inspectorCustomData.put(key, value);
  }
  
  /**
   * Rebuilds the tabs from the stored descriptors and owner with redraw suspended, and leaves the
   * structure area alone. The license flags are recomputed first because page filtering reads
   * them.
   */
  public void reloadCustomPages() {
    initializeDefaultCustomData(inspectorsOwner);
    fTabFolder.setRedraw(false);
    createTabs(descriptors, inspectorsOwner);
    fTabFolder.setRedraw(true);
    restoreTabSelection();
  }
  
  /**
   * Returns only custom extension pages, not standard tree pages. It is empty after dispose.
   */
  public IInspectorCustomPage[] getActiveCustomPages() {
    assert fCustomPages != null;  
    Set<IInspectorCustomPage> pages = fCustomPages.keySet();
    return pages.toArray(new IInspectorCustomPage[pages.size()]);
  }
  
  /**
   * Returns zero or one element.
   */
  public IInspectorStructureView[] getActiveStructureViews() {
    return structureView == null ? new IInspectorStructureView[0] : new IInspectorStructureView[] {structureView};
  }

  /**
   * Reads sashWeight0, sashWeight1 and so on. A missing key keeps the current weight, and each
   * value is raised to at least 1, so a stored 0 becomes 1. A failing setWeights is printed and
   * then ignored.
   */
  public void loadPreferences(Preferences pref) {
    super.loadPreferences(pref);
    
    // restore drag'n'drop sash state
    int[] weights = inspectorPanel.getWeights();
    for (int i = 0; i < weights.length; i++) {
      weights[i] = Math.max(1, pref.getInt("sashWeight" + String.valueOf(i), weights[i])); //$NON-NLS-1$
    }
    
    try {
      inspectorPanel.setWeights(weights);
    } catch(SWTException exc) {
      exc.printStackTrace();
    }
  }
  
  
  /**
   * Writes under the same keys that loadPreferences reads, one key per sash child.
   */
  public void savePreferences(Preferences pref) {
    super.savePreferences(pref);
    
    // store drag'n'drop sash state
    int[] weights = inspectorPanel.getWeights();
    for (int i = 0; i < weights.length; i++) {
      pref.putInt("sashWeight" + String.valueOf(i), weights[i]); //$NON-NLS-1$
    }
  }
  
  /**
   * Runs the page's own restore hook first. It then resets each symbol from the page descriptor
   * that the owner resolves; symbols are trimmed, and the TreeSet sorts them and drops duplicates.
   * Symbols the owner cannot resolve are skipped.
   */
  private void restoreItemsFromPage(IInspectorCustomPage customPage) {
    TreeSet<String> itemsFromPage = new TreeSet<String>(Arrays.asList(fCustomPages.get(customPage).getSymbols()));
    
    if (customPage instanceof IInspectorRestoreDefaultPage) {
      IInspectorRestoreDefaultPage page = (IInspectorRestoreDefaultPage)customPage;
      page.onRestoreToDefault();
    }
    
    // Restore items included in page definition
    for (String iter : itemsFromPage) {
      IComponent bean = (IComponent) this.inspectorsOwner;
      InspItem ii = bean.findBySymbol(iter.trim());
      if (ii != null) {
        ii.restoreDefaultValue();
      }
    }
  }

  /**
   * Logs each failure so that one does not stop the rest. The map is cleared before the loop, so
   * getActiveCustomPages returns empty afterwards. Standard tree pages and tabs are not touched
   * here.
   */
  public void dispose() {
    if (structureView != null) {
      try {
        structureView.dispose();
      } catch (Exception exc) {
        InspectorActivator.log(exc);
      }
      structureView = null;
    }

    IInspectorCustomPage[] custPages = getActiveCustomPages();
    fCustomPages.clear();
    for (IInspectorCustomPage page : custPages) {
      try {
        page.dispose();
      } catch (Exception exc) {
        InspectorActivator.log(exc);
      }
    }
  }
  
  /**
   * First tries the visible tree page: it finds the property view by id, and if the viewer filter
   * would hide it, marks it as the searched property and refreshes its parent. It then selects,
   * reports and reveals the view. If that fails and the owner is a Comp, it resolves the symbol
   * and asks the visible IInspectorCustomPage2 page, then the first tab page able to focus the
   * item, switching to that tab first.
   */
  public void focusProperty(String propertyId) {
    boolean propertyShown = false;
    if (getVisibleCustomPage() instanceof InspectorTreePage) {
      Collection<IPropertyView> properties = ((InspectorTreePage)getVisibleCustomPage()).getAllPagePropertyViews();
     
      IPropertyView property = null;
      for (IPropertyView prop : properties) {
        if (propertyId.equals(prop.getID())) {
          property = prop;
          break;
        }
      }
      
      if (property != null) {
        if (!getViewerFilter().select(getViewer(), property.getParent(), property)) {
          getViewerFilter().setSearchedProperty(property);
          getViewer().refresh(property.getParent());
        }
        else {
          getViewerFilter().setSearchedProperty(null);
        }
        
        getViewer().setSelection(new TreeSelection(new TreePath(property.getTreePath())));
        propertySelected(property, false, false);
        getViewer().getTree().showSelection();
        propertyShown = true;
      }
    }
    
    if (!propertyShown && inspectorsOwner instanceof Comp) {
      Comp comp = (Comp)inspectorsOwner;
      InspItem inspItem = comp.findBySymbol(propertyId);
      if (inspItem != null) {
        if (getVisibleCustomPage() instanceof IInspectorCustomPage2) {
          propertyShown = ((IInspectorCustomPage2)getVisibleCustomPage()).focusProperty(inspItem);
        }
        
        if (!propertyShown) {
          for (CTabItem tabItem : fTabFolder.getItems()) {
            Object data = tabItem.getData();
            if (data instanceof IInspectorCustomPage) {
              
              IInspectorCustomPage page = (IInspectorCustomPage)data;
              if (page instanceof IInspectorCustomPage2) {
                IInspectorCustomPage2 page2 = (IInspectorCustomPage2)page;
                if (page2.canFocusProperty(inspItem)) {
                  if (switchToPage(page)) {
                    page2.focusProperty(inspItem);
                  }
                  // Stops at the first capable page, even when switching to it fails.
                  break;
                }
              }
            }
          }
        }
      }
    }
  }

  public IInspectorStructureView getStructureView() {
    return structureView;
  }

  /**
   * The plugin viewer is checked first, then the adapter manager on the structure view, then on
   * the visible page. Returns null when none of them adapts.
   */
  @SuppressWarnings("rawtypes")
  public Object getAdapter(Class adapter) {
    Object foundObject = null;
    
    if (adapter == IInspectorPluginViewer.class && inspectorPluginViewer instanceof IInspectorPluginViewer) {
      return inspectorPluginViewer;
    }
    
    if (structureView != null) {
      foundObject = Platform.getAdapterManager().getAdapter(structureView, adapter);
    }
    
    if (foundObject == null) {
      IInspectorCustomPage custPage = getVisibleCustomPage();
      if (custPage != null) {
        foundObject = Platform.getAdapterManager().getAdapter(custPage, adapter);
      }
    }
    return foundObject;
  }

  /**
   * Custom page descriptors take precedence over standard ones. A null page yields null.
   */
  @Nullable
  protected InspectorCustomPageDescriptor getPluginDescriptor(@Nullable IInspectorCustomPage plugin) {
    if (plugin == null) {
      return null;
    }
    
    InspectorCustomPageDescriptor res = fCustomPages.get(plugin);
    return res != null ? res : fStandardPages.get(plugin);
  }

  /**
   * Returns empty when the page has no descriptor, so comparisons with a remembered id do not need
   * a null check.
   */
  protected String getPluginId(@Nullable IInspectorCustomPage plugin) {
    InspectorCustomPageDescriptor descr = getPluginDescriptor(plugin);    
    return descr == null ? EMPTY_STRING : descr.getId();
  }
  
  protected String getPluginReplaceId(@Nullable IInspectorCustomPage plugin) {
    InspectorCustomPageDescriptor descr = getPluginDescriptor(plugin);
    return descr == null ? EMPTY_STRING : descr.getReplacesPageId();
  }
  
  /**
   * The owner is used by page filters and by getAdapter.
   */
  public void setInspectorViewOwner(IAdaptable inspectorPluginViewer) {
    this.inspectorPluginViewer = inspectorPluginViewer;
  }
  
  @Nullable
  public IAdaptable getInspectorViewOwner() {
    return inspectorPluginViewer;
  }
}
