/*
 * Builds and runs the property inspector's UI: a JFace tree of IPropertyView rows next to a side
 * composite (the graphical area) that can host one property's editor and its hint text. The
 * constructor builds the controls and a table that maps standard property view types to editor
 * classes. showGraphicalArea switches between a tabular layout (names, values, details and an
 * optional AutoTest column) and a names-only tree beside the side area, recreating the columns
 * each time. Tree selection flows into propertySelected, which picks a custom or standard editor
 * and either shows it in the side area or opens it in a modal dialog. Refreshes go through refresh
 * and lockedRefresh, which use shared flags to coalesce requests from other threads, wait for an
 * open cell editor and mute selection handling while the viewer rebuilds.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.core.Bean;
import com.lorridor.core.ItemVisibility;
import com.lorridor.core.PEApplication;
import com.lorridor.core.SharedPEImages;
import com.lorridor.core.service.api.IPExComponentTestAPI;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorResources;
import com.lorridor.ui.inspector.internal.InspectorPaintListener;
import com.lorridor.ui.inspector.providers.PropertyContentProvider;
import com.lorridor.ui.inspector.providers.PropertyLabelProvider;
import com.lorridor.ui.inspector.views.InspectorViewerFilter;
import com.lorridor.ui.inspector.views.geditors.CustomPropertyEditorExtension;
import com.lorridor.ui.inspector.views.geditors.DatePropertyEditor;
import com.lorridor.ui.inspector.views.geditors.GraphicalPropertyEditorDescr;
import com.lorridor.ui.inspector.views.geditors.InPlaceDlgLauncherPropertyEditor;
import com.lorridor.ui.inspector.views.geditors.MultilineTextPropertyEditor;
import com.lorridor.ui.inspector.views.geditors.MutexListPropertyEditor;
import com.lorridor.ui.inspector.views.geditors.NonEditablePropertyEditor;
import com.lorridor.ui.inspector.views.geditors.NumberPropertyEditor;
import com.lorridor.ui.inspector.views.geditors.PlusMinusEditor;
import com.lorridor.ui.inspector.views.geditors.StdDialogPropertyEditor;
import com.lorridor.ui.inspector.views.geditors.TextPropertyEditor;
import com.lorridor.ui.inspector.views.geditors.TimePropertyEditor;
import com.lorridor.ui.inspector.views.geditors.TimingPropertyEditor;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.ui.swt.HtmlStyledText;
import com.lorridor.ui.swt.SWTFactoryProxy;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.SynchronizedNumber;
import com.lorridor.utils.runtime.Rap;
import com.lorridor.utils.text.UtilsText;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.osgi.service.prefs.Preferences;

/**
 * This class contains the UI part of the inspector.
 * 
 */
public class InspectorHelper implements IGraphicalAreaActivator, IAdaptable {

	/*
	 * Constant keys for preferences storing
	 */
	@NonNull
	private static final String PREF_NODE_COLUMN_WIDTH_SYMBOLS = "columnSymbols";
	/**
	 * Preference keys for each column's pixel width. savePreferences writes them and
	 * loadPreferences reads them back, but only for columns that exist in the current mode.
	 */
	@NonNull
	private static final String PREF_NODE_COLUMN_WIDTH_VALUES = "columnValues";
	@NonNull
	private static final String PREF_NODE_COLUMN_WIDTH_HINT_VALUES = "columnHintValues";
	@NonNull
	private static final String PREF_NODE_COLUMN_WIDTH_AUTOTEST = "columnAutoTest";

	/*
	 * View Model related variables.
	 */
	/**
	 * Inspector's content provider.
	 */
	PropertyContentProvider propertyContentprovider;
	/**
	 * Tree shown in the left grid cell. Its content provider, filter and listeners are attached
	 * once in createControl, while its columns are rebuilt by createColumns on every mode switch.
	 */
	private TreeViewer viewer;
	private InspectorViewerFilter viewerFilter;
	/**
	 * True only while lockedRefresh runs a viewer refresh. The selection listener returns early
	 * during that window, so selection events fired by the rebuild do not reopen editors.
	 */
	protected boolean inChange;
	/**
	 * Visibility level used for filtering. When it equals ItemVisibility.HIDDEN the content
	 * provider runs in debug mode, and the names column shows the design-time shared icon only at
	 * or above the high visibility level.
	 */
	private byte viewLevel = 0;

	/**
	 * Graphical components
	 */
	private TreeViewerColumn columnNames;
	private TreeViewerColumn columnValues;
	private TreeViewerColumn columnHintValues;
	private TreeViewerColumn columnAutoTest;

	/**
	 * Whether the side area is laid out visibly. While it is true, createColumns and
	 * createAutoTestColumn leave the values, details and AutoTest columns null, so only the names
	 * column exists.
	 */
	private boolean fGraphicalAreaIsShowing;
	/**
	 * True only when the user asked for the side area (show together with requestedByUser). When
	 * false, an area that opened automatically for a selected property is hidden again on input
	 * change, or when the selection has no editor.
	 */
	private boolean fGraphicalMode;
	/**
	 * Second grid cell. Its children (title, editor, buttons, divider and hint text) are disposed
	 * and rebuilt on every property shown.
	 */
	private Composite fGraphicalComp;

	/**
	 * Maps a standard property view type to an editor class, which is instantiated anew for each
	 * selection. A type without an entry trips an assertion in propertySelected.
	 */
	private Map<Integer, Class<? extends IInspectorGraphicalPropertyEditor>> fStdGraphicalEditors = new HashMap<Integer, Class<? extends IInspectorGraphicalPropertyEditor>>();

	/**
	 * Editor currently hosted in the side area. It is disposed before any replacement is shown and
	 * whenever the area is emptied.
	 */
	private IInspectorGraphicalPropertyEditor lastShowedEditor;
	/**
	 * Longest wait, in milliseconds, that a refresh from a non-UI thread blocks on editingFlag for
	 * an open cell editor to close. After that the refresh is scheduled anyway.
	 */
	private static final int WAIT_FOR_EDITING_CELL_CLOSE = 10000;

	/*
	 * Other attributes
	 */
	/**
	 * Property object which provides data for this helper.
	 */
	protected Object inspectorsOwner;

	/**
	 * This flag signalizes when a cell editor is opened or not. It is set when
	 * a cell editor has opened or was closed.
	 */
	protected SynchronizedNumber<Integer> editingFlag = new SynchronizedNumber<Integer>(
			0);

	/**
	 * This flag is used for locking the viewer from refreshing while a refresh
	 * is pending. The flag is locked when a refresh is requested and unlocked
	 * when refresh of UI elements finishes.
	 */
	protected SynchronizedNumber<Integer> waitingForRefreshFlag = new SynchronizedNumber<Integer>(
			0);

	/**
	 * Parent given to createControl. Its shell owns the modal dialog used for dialog-hosted
	 * editors.
	 */
	protected Composite fParent;
	/**
	 * Makes the first showGraphicalArea call build columns and layout even though the requested
	 * state matches the initial hidden state.
	 */
	private boolean fGuiInitialized;

	/**
	 * Apply and Restore buttons exist only under editors that support apply/restore. They are
	 * disposed along with the other side-area children, so the dirty listener checks isDisposed
	 * before touching them.
	 */
	private Button fApplyButton;

	private Button fRestoreButton;

	/**
	 * Default constructor.
	 * 
	 * @param parent
	 *            UI component in which to host the control
	 */
	public InspectorHelper(Composite parent) {
		// createControl runs first, so setViewLevel finds propertyContentprovider already created
		// and can update its debug mode from the application's level.
		createControl(parent);
		setViewLevel(PEApplication.getItemsLevel());

		/* built-in graphical editors by property view type */
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_LIST,
				MutexListPropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_REAL,
				TextPropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_INT,
				NumberPropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_ADDR,
				NumberPropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_STRING,
				TextPropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_DATE,
				DatePropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_TIME,
				TimePropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_DIRECTORY,
				StdDialogPropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_FILE,
				StdDialogPropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_PLUS_MINUS,
				PlusMinusEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_STRINGS,
				MultilineTextPropertyEditor.class);
		// Non-editable and expanded-and-hidden types both get the non-editable editor, so
		// selecting such a property in graphical mode still fills the side area instead of hiding
		// it.
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_NON_EDITABLE,
				NonEditablePropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_EXPANDED_AND_HIDDEN,
				NonEditablePropertyEditor.class);
		fStdGraphicalEditors.put(IPropertyView.PROPERTY_TIMING,
				TimingPropertyEditor.class);

	}

	/**
	 * Lays out a two-column grid with zero margins: the tree in the first cell and the side
	 * composite in the second. Content and label providers are set before showGraphicalArea builds
	 * the columns, and the filter and listeners are attached after.
	 */
	protected Control createControl(Composite parent) {
		fParent = parent;
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout glParent = new GridLayout(2, false);
		glParent.marginHeight = 0;
		glParent.marginWidth = 0;
		comp.setLayout(glParent);

		// FULL_SELECTION highlights the whole row across all columns, not just the first cell.
		viewer = new TreeViewer(comp, SWT.FULL_SELECTION | SWT.BORDER);

		fGraphicalComp = new Composite(comp, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		fGraphicalComp.setLayout(gridLayout);

		viewer.getTree().setToolTipText("");
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(true);
		// Hash lookup speeds the element-to-item mapping used by refresh(element) and
		// setExpandedState, and relies on IPropertyView elements having stable equals and
		// hashCode.
		viewer.setUseHashlookup(true);
		propertyContentprovider = new PropertyContentProvider();
		// viewLevel still holds its initial 0 here; the constructor's later setViewLevel call sets
		// the debug flag from the real level.
		propertyContentprovider.setDebug(viewLevel == ItemVisibility.HIDDEN);

		viewer.setContentProvider(propertyContentprovider);
		viewer.setLabelProvider(new PropertyLabelProvider());

		// Runs while fGuiInitialized is false, so the tabular columns and layout are built even
		// though the area already counts as hidden.
		showGraphicalArea(false, true);

		viewerFilter = new InspectorViewerFilter(this);
		viewer.addFilter(viewerFilter);
		createTreeListeners();
		// Create widget's HTML tooltip support.
		SWTFactoryProxy.INSTANCE.getHtmlTooltipSupport(viewer,
				Rap.isActive() ? 0 : ToolTip.NO_RECREATE,
				false, null);

		return comp;
	}

	/**
	 * Every column except the names column is disposed, then the names column is resized or
	 * created. The values and details columns, plus the editing support, are created only when the
	 * side area is hidden. The AutoTest column is dropped here and comes back only through
	 * addAutoTestColumn on the next setInput.
	 */
	private void createColumns() {
		// First remove columns which could be present
		for (TreeColumn column : viewer.getTree().getColumns()) {
			// do not dispose the columnNames yet, it can be reused
			if (columnNames == null || columnNames.getColumn() != column) {
				column.dispose();
			}
		}
		// the AutoTest column was disposed with the others; addAutoTestColumn creates it again
		columnAutoTest = null;

		// With the side area showing, the names column spans the tree's inner width: a 304-pixel
		// tree with a 2-pixel border gives 304 - 4 = 300. showGraphicalArea then sets it to its
		// 300-pixel width hint anyway.
		int columnNamesWidth = 200;
		if (fGraphicalAreaIsShowing) {
			columnNamesWidth = viewer.getTree().getSize().x
					- viewer.getTree().getBorderWidth() * 2;
		}

		// A reused names column keeps its label provider, so the bold and italic fonts captured
		// when it was first built stay in use.
		if (columnNames != null) {
			columnNames.getColumn().setWidth(columnNamesWidth);
		} else {
			columnNames = new TreeViewerColumn(viewer, SWT.NONE);
			columnNames.getColumn().setWidth(columnNamesWidth);
			columnNames.getColumn().setMoveable(true);
			columnNames.getColumn().setText(Messages.InspectorHelper_ColumnNames);
			columnNames.setLabelProvider(new ColumnLabelProvider() {
				// Bold and italic variants come from the JFace font registry, keyed by the tree
				// font's string form, so the registry owns them and they need no disposal here.
				Font boldFont;
				Font italicFont;
				{
					boldFont = JFaceResources
							.getFontRegistry()
							.getBold(
									getViewer().getTree().getFont().toString());
					italicFont = JFaceResources
							.getFontRegistry()
							.getItalic(
									getViewer().getTree().getFont().toString());
				}

				// An error means a positive status on the property or on any of its sub-items. It
				// is ignored while the property is disabled.
				private boolean hasPropertyError(IPropertyView property) {
					return !property.isDisabled()
							&& ((property.getStatus() > 0) || (property
									.getStatusSubItems() > 0));
				}

				// Visible rows at a non-hidden level are bold when marked bold or when they have
				// children. Invisible or hidden-level rows, which appear only when the filter lets
				// them through, are italic. Returning null keeps the tree font.
				public Font getFont(Object element) {
					IPropertyView property = (IPropertyView) element;

					if (property.isVisible()
							&& property.getVisibilityLevel() != ItemVisibility.HIDDEN) {
						if (property.isBoldName() || property.hasChildren())
							return boldFont;
					} else {
						return italicFont;
					}

					return null;
				}

				public Point getToolTipShift(Object object) {
					return getUniformToolTipShift(object);
				}

				// Error red is checked before disabled grey. Because hasPropertyError already
				// excludes disabled properties, every disabled row ends up grey.
				public Color getForeground(Object element) {
					IPropertyView property = (IPropertyView) element;
					if (hasPropertyError(property)) {
						return getViewer().getTree()
								.getDisplay()
								.getSystemColor(SWT.COLOR_RED);
					}

					if (property.isDisabled()) {
						return getViewer().getTree()
								.getDisplay()
								.getSystemColor(SWT.COLOR_DARK_GRAY);
					}
					return null;
				}

				public String getText(Object element) {
					IPropertyView property = (IPropertyView) element;
					return property.getLabel();
				}

				public String getToolTipText(Object element) {
					IPropertyView property = (IPropertyView) element;
					return property.getHint();
				}

				public Image getToolTipImage(Object object) {

					return SharedPEImages.getToolTipImage(object);
				}

				// A sharing-enabled property shows the runtime icon in shared mode; otherwise it
				// shows the design-time icon only at a high enough view level. Any error then
				// replaces either icon with the error image.
				@Override
				public Image getImage(Object element) {
					Image img = super.getImage(element);
					IPropertyView property = (IPropertyView) element;
					if (property.isSharingEnabled()) {
						if (property.isSharedMode()) {
							img = InspectorResources.getSharedImage(
									"shared_rt", "inspector");
						} else if (viewLevel >= ItemVisibility.getVisibilityHigh(false)) {
							img = InspectorResources.getSharedImage(
									"shared_dt", "inspector");
						}
					}
					if (hasPropertyError(property)){
						return SharedPEImages.getPEImage("error.gif");
					}
					return img;
				}

			});
		}

		// In side-area mode there is no values column, and its field stays null so the preference
		// and editing code skip it.
		if (fGraphicalAreaIsShowing) {
			columnValues = null;

		} else {
			// Value text is red for an enabled property with positive status, grey for read-only,
			// and dark blue otherwise.
			columnValues = new TreeViewerColumn(viewer, SWT.NONE);
			columnValues.getColumn().setWidth(200);
			columnValues.getColumn().setMoveable(true);
			columnValues.getColumn().setText(Messages.InspectorHelper_ColumnValues);
			columnValues.setLabelProvider(new ColumnLabelProvider() {
				public Point getToolTipShift(Object object) {
					return getUniformToolTipShift(object);
				}

				// Custom-editor values are italic to set them apart from plain values; every other
				// row uses the tree font.
				public Font getFont(Object element) {
					IPropertyView property = (IPropertyView) element;
					if (property.getPropertyViewType() == IPropertyView.PROPERTY_CUSTOM) {

						return JFaceResources
								.getFontRegistry()
								.getItalic(
										getViewer().getTree().getFont()
												.toString());
					}
					if (property.isBoldName() || property.hasChildren())
						return getViewer().getTree().getFont();
					return getViewer().getTree().getFont();
				}

				public Color getForeground(Object element) {
					IPropertyView property = (IPropertyView) element;

					if (!property.isDisabled() && property.getStatus() > 0) {
						return getViewer()
								.getTree()
								.getDisplay()
								.getSystemColor(SWT.COLOR_RED);
					}

					if (property.isReadOnly()) {
						return getViewer()
								.getTree()
								.getDisplay()
								.getSystemColor(SWT.COLOR_DARK_GRAY);
					}

					return getViewer()
							.getTree()
							.getDisplay()
							.getSystemColor(SWT.COLOR_DARK_BLUE);

				}

				// Text is chosen in order. A custom property with a required editor shows a
				// click-to-view prompt; a strings property shows its line count; a list or custom
				// property that allows overriding shows its custom value when that is non-empty;
				// anything else shows its value's string form.
				public String getText(Object element) {
					IPropertyView property = (IPropertyView) element;
					if (property.getPropertyViewType() == IPropertyView.PROPERTY_CUSTOM) {
						// When a descriptor is found, its delegate is disposed in the finally
						// block on both paths, so building this label leaves no editor alive.
						String editorId = property
								.getCustomEditorId();

						if (editorId != null && editorId.length() > 0) {
							GraphicalPropertyEditorDescr ceditor = CustomPropertyEditorExtension
									.getEditor(editorId);
							if (ceditor != null) {
								try {
									if (ceditor.required) {
										/*
										 * Editor will start on demand by
										 * clicking the button
										 */
										return Messages.InspectorHelper_ClickToView;
									}
								} finally {
									ceditor.delegate.dispose();

								}
							}
						}
					}
					if (property.getPropertyViewType() == IPropertyView.PROPERTY_STRINGS) {
						// Extra value 0 holds the lines array. A null array counts as "0", and
						// three lines render as "3" followed by the localized suffix.
						final String[] lines = (String[]) property
								.getExtraValue(0);
						return new StringBuilder(
								lines == null ? "0" : String.valueOf(lines.length)) //$NON-NLS-1$
								.append(Messages.InspectorHelper_LinesToEdit)
								.toString();

					} else if ((property.getPropertyViewType() == IPropertyView.PROPERTY_LIST
							|| property.getPropertyViewType() == IPropertyView.PROPERTY_CUSTOM)
							&& property.isAbleOverrideValue()) {
						// For overridable list or custom properties, extra value 0 holds the
						// custom value. A null or empty one falls through to the ordinary value
						// text.
						final String customValue = (String) property
								.getExtraValue(0);
						if (!UtilsText.isEmpty(customValue))
							return new StringBuilder(
									"Custom Value: ").append(property.getExtraValue(0).toString()).toString(); //$NON-NLS-1$
					}
					// Relies on getValue being non-null for every property that reaches this
					// point.
					return property.getValue().toString();
				}

				public String getToolTipText(Object element) {
					IPropertyView property = (IPropertyView) element;
					return property.getHint();
				}

				public Image getToolTipImage(Object object) {

					return SharedPEImages.getToolTipImage(object);
				}

			});
		}

		if (fGraphicalAreaIsShowing) {
			columnHintValues = null;
		} else {
			columnHintValues = new TreeViewerColumn(viewer, SWT.NONE);
			columnHintValues.getColumn().setWidth(200);
			columnHintValues.getColumn().setMoveable(true);
			columnHintValues.getColumn().setText(Messages.InspectorHelper_Details);
			// The details column shows the property's inspector message. It turns red under the
			// same enabled-and-positive-status rule as the values column.
			columnHintValues.setLabelProvider(new ColumnLabelProvider() {
				public Point getToolTipShift(Object object) {
					return getUniformToolTipShift(object);
				}

				public Color getForeground(Object element) {
					IPropertyView property = (IPropertyView) element;
					if (!property.isDisabled() && property.getStatus() > 0) {
						return getViewer()
								.getTree()
								.getDisplay()
								.getSystemColor(SWT.COLOR_RED);
					}
					return null;
				}

				public Font getFont(Object element) {
					return getViewer().getTree().getFont();
				}

				public String getText(Object element) {
					IPropertyView property = (IPropertyView) element;
					return property.getInspectorMessage();
				}

				public String getToolTipText(Object element) {
					IPropertyView property = (IPropertyView) element;
					return property.getHint();
				}
			});

			// A new editing support is made on every tabular rebuild and bound to the values
			// column. The dispose listener below releases it when the next createColumns disposes
			// that column.
			final PropertyEditingSupport editSupport = new PropertyEditingSupport(
					viewer, this);
			// Add change and editing listener
			editSupport.setChangeListener(new IPropertyChangedEvent() {
				@Override
				public void propertyBeforeChange(IPropertyView prop) {

				}

				@Override
				public void propertyChanged(IPropertyView property) {
					// A committed edit snapshots every property's current value as its old value.
					propertyChangedFromUI(property);
				}

				@Override
				public void editingEnded(IPropertyView property,
						CellEditor editor, boolean cancelled) {
					// Setting 0 and notifying wakes a background refresh blocked waiting for the
					// editor to close. A cancelled edit re-reads its row so the abandoned text
					// disappears.
					synchronized (editingFlag) {
						editingFlag.setValue(new Integer(0));
						editingFlag.notifyAll();
					}
					if (cancelled) {
						getViewer().refresh(property);
					}
				}

				@Override
				public void editingStarted(IPropertyView property,
						CellEditor editor) {
					synchronized (editingFlag) {
						// 1 marks an open cell editor. refresh called from another thread checks
						// this before scheduling its UI work.
						editingFlag.setValue(new Integer(1));
						editingFlag.notifyAll();
					}
				}
			});
			// Attach editing support
			if (columnValues != null) {
				// This branch has just created columnValues, so the check passes and the editing
				// support's lifetime is tied to the column.
				columnValues.setEditingSupport(editSupport);
				columnValues.getColumn().addDisposeListener(
						new DisposeListener() {
							public void widgetDisposed(DisposeEvent e) {
								editSupport.dispose();
							}
						});
			}
		}
	}

	/**
	 * Shared by every column's label provider: the tooltip appears 10 pixels right of the cursor
	 * and one row lower, for example at (10, 18) with an 18-pixel row.
	 */
	protected Point getUniformToolTipShift(Object object) {
		// shift tooltip down by one line under the position of the mouse
		return new Point(10, viewer.getTree().getItemHeight());
	}

	/**
	 * Installs four handlers: expand/collapse kept in sync with the model, double-click toggling,
	 * custom erase painting outside RAP, and routing of selection into propertySelected.
	 */
	private void createTreeListeners() {
		viewer.getTree().addTreeListener(new TreeListener() {

			// Copies the tree's state into the model's expanded flag. getExpandedListForInputData
			// reads that flag later to restore expansion after a refresh or input change.
			private void handleExpandCollapse(TreeEvent e, boolean expanded) {
				if (e.item == null || e.item.getData() == null
						|| !(e.item.getData() instanceof IPropertyView)) {
					return;
				}
				IPropertyView prop = (IPropertyView) e.item.getData();

				prop.setExpanded(expanded);
				if (expanded) {
					expandNestedPropertiesIfNeeded(e);
				}
			}

			// When a node opens, each child whose model flag says expanded but whose item is
			// closed is opened one more level, which restores nested expansion held in the model.
			private void expandNestedPropertiesIfNeeded(TreeEvent e) {
				if (!(e.getSource() instanceof Tree)) {
					return;
				}

				final TreeItem item = (TreeItem) e.item;
				final TreeItem[] items = item.getItems();

				for (TreeItem subItm : items) {
					if (subItm.getData() instanceof IPropertyView) {
						IPropertyView nestedProperty = (IPropertyView) subItm
								.getData();
						if (nestedProperty.isExpanded()
								&& !subItm.getExpanded()) {
							// Expand the item to the next level
							getViewer().expandToLevel(nestedProperty, 1);
						}
					}
				}
			}

			public void treeCollapsed(TreeEvent e) {
				handleExpandCollapse(e, false);
			}

			public void treeExpanded(TreeEvent e) {
				handleExpandCollapse(e, true);
			}

		});

		viewer.getTree().addMouseListener(new MouseAdapter() {
			/**
			 * Handles tree expansions/collapsing on double click.
			 */
			public void mouseDoubleClick(MouseEvent e) {
				// Toggles the item under the cursor, not the current selection. setExpandedState
				// does not fire the tree listener, so the model flag is set here directly.
				if (e.count > 1) {
					final TreeItem item = ((Tree) e.getSource()).getItem(new Point(
							e.x, e.y));
					if (item == null) {
						return; // empty area
					}
					final Object d = item.getData();
					if (d != null) {
						boolean expanded = !getViewer().getExpandedState(d);
						if (d instanceof IPropertyView) {
							IPropertyView prop = (IPropertyView) d;
							prop.setExpanded(expanded);
						}
						getViewer().setExpandedState(d, expanded);
					}
				}
			}
		});

		// The erase-item painter is installed only when not running under RAP.
		if (!Rap.isActive()) {
			viewer.getTree().addListener(SWT.EraseItem,
					new InspectorPaintListener());
		}

		viewer.getTree().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (inChange) {
					// ignore selection events fired while the viewer is being
					// refreshed
					return;
				}

				// The viewer's own first selected element takes precedence over the event item.
				// The event item is used only when the viewer reports nothing selected.
				Object data = event.item != null ? event.item.getData() : null;
				ISelection selection = getViewer().getSelection();
				Object reallySelected = ((IStructuredSelection) selection)
						.getFirstElement();
				if (reallySelected != null) {
					data = reallySelected;
				}

				if (data instanceof IPropertyView) {
					IPropertyView prop = (IPropertyView) data;
					// withMouse is true when a mouse button was held during the event, and only
					// then may dialog-hosted editors open. An overridable property forces the
					// graphical editor.
					propertySelected(prop,
							(event.stateMask & SWT.BUTTON_MASK) != 0,
							prop.isAbleOverrideValue());
				} else {
					assert false :
						"unexpected type data model type: " + data.getClass(); //$NON-NLS-1$
				}
			}
		});

	}

	/**
	 * Handles all items expanding or collapsing.
	 * 
	 * @param expanded
	 *            if true we want to expand the tree, collapse otherwise.
	 */
	private void handleCollapseExpandAll(final boolean expanded) {
		// Sets only the model's expanded flag on each property the traversal helper visits. The
		// viewer's items are untouched, so the change shows once the tree is refreshed and
		// expansion is restored from the flags. A null input does nothing.
		final ITreeContentProvider cp = (ITreeContentProvider) getViewer()
				.getContentProvider();
		final Object input = getViewer().getInput();
		if (input != null) {
			final Object[] elements = cp.getElements(input);
			IPropertyView.ElementsTraverseHelper helper = new IPropertyView.ElementsTraverseHelper(
					new IPropertyView.IElementsTraverseAction() {

						@Override
						public void processProperty(IPropertyView property) {

							property.setExpanded(expanded);
						}
					});
			helper.traverseAllProperties(elements, true);
		}
	}

	/**
	 * Collapses every property in the model, not the tree items themselves.
	 */
	public void handleAllCollapsed() {
		handleCollapseExpandAll(false);
	}

	public void handleAllExpanded() {
		handleCollapseExpandAll(true);
	}

	/**
	 * The editor is disposed first so it can release its resources before its controls go along
	 * with the other children. layout(true) then reflows the empty area.
	 */
	private void disposeGraphicalAreaContents() {
		if (lastShowedEditor != null) {
			lastShowedEditor.dispose();
			lastShowedEditor = null;
		}
		for (Control child : fGraphicalComp.getChildren()) {
			child.dispose();
		}
		fGraphicalComp.layout(true);
	}

	/**
	 * Checks only the given array, not children, and keeps expanded properties in order. Every
	 * element must be an IPropertyView or the cast fails.
	 */
	protected Object[] getExpandedItems(Object[] elements) {
		Vector<IPropertyView> list = new Vector<IPropertyView>();
		for (int i = 0; i < elements.length; i++) {
			IPropertyView prop = (IPropertyView) elements[i];
			if (prop.isExpanded()) {
				list.add(prop);
			}
		}
		return list.toArray();
	}

	/**
	 * Returns current visibility level used for content filter.
	 * 
	 * @return Current visibility level.
	 */
	public int getViewLevel() {
		return viewLevel;
	}

	/**
	 * Simple method to change view level used for filtering properties for
	 * current input. This method does not disrupts expand/collapse state of
	 * elements.
	 * 
	 * @param viewLevel
	 *            New view level.
	 */
	public void setViewLevel(byte viewLevel) {
		// The field is updated before the calls that can throw. Any exception from storing the
		// application level or updating the provider is swallowed, so the provider may keep its
		// previous debug mode.
		this.viewLevel = viewLevel;
		try {
			PEApplication.setItemsLevel(viewLevel);
			if (propertyContentprovider != null) {
				propertyContentprovider.setDebug(viewLevel == ItemVisibility.HIDDEN);
			}
		} catch (Exception e) {
		}
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * Used for obtaining current input data.
	 * 
	 * @return Current input data.
	 */
	public Object getInput() {
		return viewer.getInput();
	}

	/**
	 * Sets input data. Viewer is updated to current input. This method does not
	 * save any property modifications. It should be called externally this
	 * method.
	 * 
	 * @param input
	 *            Input that should the viewer use.
	 */
	public void setInput(final Object input) {
		// A disposed viewer makes this a no-op.
		if (viewer.getControl().isDisposed()) {
			return;
		}

		final Object currentInput = viewer.getInput();
		// For equal input, the AutoTest column is still re-evaluated and the contents refreshed,
		// but expansion and the side area are left as they are.
		if (currentInput != null && currentInput.equals(input)) {
			/*
			 * Already set, nothing more is to be done - only refresh may be
			 * needed
			 */
			addAutoTestColumn();
			lockedRefresh(null);
			return;
		}

		try {
			// Redraw stays off while columns, input and expansion change, and finally turns it
			// back on even if a step throws.
			viewer.getControl().setRedraw(false);

			// The column set is settled before setInput, so the new rows are labelled for the
			// right columns.
			addAutoTestColumn();
			viewer.setInput(input);
			// Expansion is rebuilt from the model's expanded flags, so nodes that were open in
			// this input open again.
			final Object[] forcedExpanedElements = getExpandedListForInputData(input);
			if (forcedExpanedElements != null)
				viewer.setExpandedElements(forcedExpanedElements);

			// The side area is emptied on every new input. An auto-opened area closes, and in user
			// graphical mode the top item is selected if nothing is.
			disposeGraphicalAreaContents();
			if (fGraphicalAreaIsShowing && !fGraphicalMode) {
				showGraphicalArea(false, false);
			} else if (fGraphicalMode && viewer.getSelection().isEmpty()) {
				focusFirstItem();
			}
		} finally {
			viewer.getControl().setRedraw(true);
		}

	}

	/**
	 * Adds/removes AutoTest column if needed. Called on input change events.
	 * AutoTest column is configurable per bean. We add this column only if it
	 * is changed from default value.
	 */
	private void addAutoTestColumn() {
		// Get the current owner service for autoTest
		if (inspectorsOwner instanceof Bean) {
			// The column is kept only when the owner is a Bean that adapts to the test API and
			// reports a non-default AutoTest configuration; every other case falls through to
			// removal.
			Bean comp = (Bean) inspectorsOwner;
			Object adapted = Platform.getAdapterManager().getAdapter(comp,
					IPExComponentTestAPI.class);
			if (adapted != null) {
				IPExComponentTestAPI compService = (IPExComponentTestAPI) adapted;
				if (!compService.isAutoTestConfigDefault()) {
					// we need create the column if it doesn't exist
					if (columnAutoTest == null) {
						// While the side area shows, createAutoTestColumn leaves the field null,
						// so the column appears only in tabular mode.
						createAutoTestColumn();
					}
					return;
				}
			}
		}
		// otherwise remove the column if it existed
		if (columnAutoTest != null) {
			// The column's widget is looked up among the tree's current columns before being
			// disposed and the field cleared.
			for (TreeColumn column : viewer.getTree().getColumns()) {
				if (columnAutoTest.getColumn() == column) {
					column.dispose();
					columnAutoTest = null;
				}
			}
		}
	}

	/**
	 * This method will create the AutoTest column.
	 */
	private void createAutoTestColumn() {
		// In side-area mode no AutoTest column is created, matching the other optional columns.
		if (fGraphicalAreaIsShowing) {
			columnAutoTest = null;
		} else {
			columnAutoTest = new TreeViewerColumn(viewer, SWT.NONE);
			columnAutoTest.getColumn().setWidth(200);
			columnAutoTest.getColumn().setMoveable(true);
			columnAutoTest.getColumn().setText(Messages.InspectorHelper_AutoTest);
			columnAutoTest.setLabelProvider(new ColumnLabelProvider() {
				public Point getToolTipShift(Object object) {
					return getUniformToolTipShift(object);
				}

				public Font getFont(Object element) {
					return getViewer().getTree().getFont();
				}

				public Color getForeground(Object element) {
					IPropertyView property = (IPropertyView) element;
					// AutoTest text is red when the property's AutoTest status is positive and
					// uses the default colour otherwise.
					if (property.getAutoTestStatus() > 0) {
						return getViewer()
								.getTree()
								.getDisplay()
								.getSystemColor(SWT.COLOR_RED);
					}
					return null;
				}

				public String getText(Object element) {
					IPropertyView property = (IPropertyView) element;
					return property.getAutoTestInfo();
				}

				public String getToolTipText(Object element) {
					IPropertyView property = (IPropertyView) element;
					// An empty tooltip string is turned into null so that no tooltip appears.
					String autoTestUserValues = property.getAutoTestToolTip();
					if (autoTestUserValues.isEmpty()) {
						autoTestUserValues = null;
					}
					return autoTestUserValues;
				}

			});
		}
	}

	/**
	 * Focuses and selects first item in view. Used to give a hint to the user
	 * what actions can he do in each mode.
	 */
	private void focusFirstItem() {
		// Programmatic selection does not fire the tree's selection listener, so propertySelected
		// is called directly. withMouse is false, so dialog-hosted editors stay closed. SWT errors
		// are printed and otherwise ignored.
		try {
			TreeItem topitem = viewer.getTree().getTopItem();
			if (topitem != null) {
				final Object data = topitem.getData();
				if (data != null && data instanceof IPropertyView) {
					viewer.setSelection(new TreeSelection(new TreePath(
							new Object[] { data })));
					IPropertyView prop = (IPropertyView) data;
					propertySelected(prop, false,
							prop.isAbleOverrideValue());
				}
			}
		} catch (SWTException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Callback method used from UI.
	 * 
	 * @param property
	 *            Property that has changed.
	 */
	protected void propertyChangedFromUI(IPropertyView property) {
		// Any value change from a cell editor snapshots all current values as old values.
		saveOldPropertiesValues();
	}

	/**
	 * Walks the whole input recursively. Property children come from the property itself and other
	 * nodes' children come through the content provider; each property gets saveOldValue. A
	 * disposed viewer does nothing.
	 */
	public void saveOldPropertiesValues() {
		if (viewer.getControl().isDisposed()) {
			return;
		}
		final Object inp = viewer.getInput();
		final ITreeContentProvider provider = (ITreeContentProvider) viewer
				.getContentProvider();
		final Object[] treeElements = provider.getElements(inp);
		class Helper {

			public void processElements(Object[] elements) {
				if (elements == null)
					return;
				for (Object obj : elements) {
					if (obj instanceof IPropertyView) {
						((IPropertyView) obj).saveOldValue();
					}
					if (obj instanceof IPropertyView) {
						IPropertyView prop = (IPropertyView) obj;
						if (prop.hasChildren()) {
							processElements(prop.getChildren());
						}
					} else if (provider.hasChildren(obj)) {
						processElements(provider.getChildren(obj));
					}
				}
			}
		}
		;
		Helper helper = new Helper();
		helper.processElements(treeElements);
	}

	/**
	 * Constructs the objects to be expanded for the current view. It is used to
	 * find the old expanded elements, or to expand elements used by default.
	 * 
	 * @param input
	 *            Input data.
	 * @return Array of elements.
	 */
	Object[] getExpandedListForInputData(Object input) {
		// Returns null, not an empty array, for a null input, a non-tree content provider or no
		// expanded properties, and callers skip setExpandedElements on null. Recursion visits all
		// property children, even under collapsed parents, so an expanded child of a collapsed
		// parent is included.
		Object[] forcedExpanedElements = null;
		if (input == null) {
			return forcedExpanedElements;
		}
		final Object provider = viewer.getContentProvider();
		if (!(provider instanceof ITreeContentProvider)) {
			return forcedExpanedElements;
		}
		final Vector<Object> expandedVector = new Vector<Object>();
		final ITreeContentProvider treeProvider = (ITreeContentProvider) provider;
		final Object[] elements = treeProvider.getElements(input);
		class ExpandElementsHelper {
			public void traverseAllProperties(Object[] elements, Vector<Object> tgt) {
				if (elements == null) {
					return;
				}

				for (Object obj : elements) {
					if (obj instanceof IPropertyView) {
						final IPropertyView prop = (IPropertyView) obj;
						if (prop.isExpanded()) {
							tgt.addElement(obj);
						}
						traverseAllProperties(prop.getChildren(), tgt);
					}
				}
			}
		}
		;
		ExpandElementsHelper helper = new ExpandElementsHelper();
		helper.traverseAllProperties(elements, expandedVector);

		if (expandedVector.size() > 0)
			forcedExpanedElements = expandedVector.toArray(new Object[expandedVector.size()]);

		return forcedExpanedElements;
	}

	/**
	 * Method for callers outside this class when some changes to data occurred
	 * that require reloading of data in the inspector. This method will discard
	 * current provider's cache and will perform a refresh.
	 */
	public void itemsReloaded() {
		// The cache is discarded first, so the refresh that follows reads the data anew.
		propertyContentprovider.discardCache();
		refresh();
	}

	/**
	 * Redraws the UI of the viewer for current input data.
	 */
	public void refresh() {
		// Coalesces requests. If a refresh is pending this call returns at once; otherwise the
		// flag is set to 1 and cleared only in the runnable's finally. Requests made while one is
		// pending are dropped, not queued.
		synchronized (waitingForRefreshFlag) {
			if (waitingForRefreshFlag.getValue() > 0) {
				return;
			}
			waitingForRefreshFlag.setValue(1);
		}
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (getViewer().getControl().isDisposed()) {
					return;
				}
				try {
					getViewer().getControl().setRedraw(false);
					// The expanded set is read from the model before refreshing and reapplied
					// afterwards, so rebuilt items open again.
					final Object[] forcedExpanedElements = getExpandedListForInputData(getInput());

					lockedRefresh(null);

					if (forcedExpanedElements != null)
						getViewer().setExpandedElements(forcedExpanedElements);

					if (fGraphicalAreaIsShowing) {
						// update hint part
						for (Control child : fGraphicalComp.getChildren()) {
							if (child instanceof StyledText) {
								StyledText styled = (StyledText) child;
								if (styled.getData("HINT_PROPERTY") instanceof IPropertyView) { //$NON-NLS-1$
									updateGraphicalTooltipArea(
											(IPropertyView) styled
													.getData("HINT_PROPERTY"), //$NON-NLS-1$
											styled);
								}
							}
						}
						// update graphical editor from new Input

						if (lastShowedEditor != null) {
							lastShowedEditor.refresh();
						}
					}
				} finally {
					// On a disposed viewer the finally returns before clearing the flag, so later
					// refresh calls stop at the flag check.
					if (getViewer().getControl().isDisposed()) {
						return;
					}
					getViewer().getControl().setRedraw(true);
					synchronized (waitingForRefreshFlag) {
						waitingForRefreshFlag.setValue(new Integer(0));
					}
				}
			}
		};
		if (viewer.getControl().isDisposed()) {
			return;
		}
		// On the UI thread the work runs synchronously. From other threads it is scheduled through
		// UIJobHelper on the viewer's display.
		if (Thread.currentThread().equals(
				viewer.getTree().getDisplay().getThread())) {
			runnable.run();
		} else {
			/* wait for cell editor close */
			synchronized (editingFlag) {
				// With a cell editor open in tabular mode, a tree redraw is scheduled and the
				// caller blocks on editingFlag for up to 10 seconds. editingEnded wakes it by
				// setting 0, and an interruption simply ends the wait.
				if (!fGraphicalAreaIsShowing
						&& editingFlag.getValue() > 0) {
					try {
						/* if a cell editor is visible then causes it to close */
						UIJobHelper.runUIJobSystem(new Runnable() {
							@Override
							public void run() {
								getViewer().getTree().redraw();
							}
						}, getViewer().getTree().getDisplay());
						editingFlag.wait(WAIT_FOR_EDITING_CELL_CLOSE);
					} catch (InterruptedException ex) {
						// ignore
					}
				}
			}

			UIJobHelper.runUIJobSystem(runnable, viewer.getControl().getDisplay());
		}
	}

	public Object getInspectorsOwner() {
		return inspectorsOwner;
	}

	/**
	 * Sets the global property container for inspector.
	 * 
	 * @param inspectorsOwner
	 *            New container of data.
	 */
	public void setInspectorsOwner(Object inspectorsOwner) {
		// addAutoTestColumn reads the owner, so set it before setInput for the AutoTest column
		// decision to use it.
		this.inspectorsOwner = inspectorsOwner;
	}

	public void loadPreferences(Preferences pref) {
		// Each existing column takes its stored width, or keeps its current width when the key is
		// missing. The names column is assumed to exist, which holds once the constructor has run.
		columnNames.getColumn().setWidth(
				pref.getInt(PREF_NODE_COLUMN_WIDTH_SYMBOLS, columnNames.getColumn()
						.getWidth()));
		if (columnValues != null) {
			columnValues.getColumn().setWidth(
					pref.getInt(PREF_NODE_COLUMN_WIDTH_VALUES, columnValues.getColumn()
							.getWidth()));
		}
		if (columnHintValues != null) {
			columnHintValues.getColumn().setWidth(
					pref.getInt(PREF_NODE_COLUMN_WIDTH_HINT_VALUES, columnHintValues
							.getColumn().getWidth()));
		}
		if (columnAutoTest != null) {
			columnAutoTest.getColumn().setWidth(
					pref.getInt(PREF_NODE_COLUMN_WIDTH_AUTOTEST, columnAutoTest.getColumn()
							.getWidth()));
		}

	}

	public void savePreferences(Preferences pref) {
		// Only existing columns write keys, so a width saved earlier in tabular mode survives a
		// save made while the side area shows.
		pref.putInt(PREF_NODE_COLUMN_WIDTH_SYMBOLS, columnNames.getColumn()
				.getWidth());
		if (columnValues != null) {
			pref.putInt(PREF_NODE_COLUMN_WIDTH_VALUES, columnValues.getColumn()
					.getWidth());
		}
		if (columnHintValues != null) {
			pref.putInt(PREF_NODE_COLUMN_WIDTH_HINT_VALUES, columnHintValues
					.getColumn().getWidth());
		}
		if (columnAutoTest != null) {
			pref.putInt(PREF_NODE_COLUMN_WIDTH_AUTOTEST, columnAutoTest.getColumn()
					.getWidth());
		}
	}

	public boolean isGraphicalMode() {
		return fGraphicalMode;
	}

	public void showGraphicalArea(boolean show, boolean requestedByUser) {

		// The assertion forbids an automatic hide while the user-requested mode is on.
		// fGraphicalMode is recomputed on every call, so any automatic show or any hide clears it.
		assert show
				|| !fGraphicalMode
				|| requestedByUser;

		fGraphicalMode = show && requestedByUser;

		boolean doNothing = false;

		// A hide is refused while the selected property uses a required in-place custom editor,
		// because that editor needs the area to show anything. The descriptor's delegate is
		// disposed after the check.
		if (show == fGraphicalAreaIsShowing) {
			doNothing = true;
		} else
			// the graphical area is shown. Will it be hidden?
			if (!show) {
				// check if not inplace editor is opened in dialog or as part of
				// Inspector
				ITreeSelection selection = (ITreeSelection) viewer.getSelection();
				if (selection != null) {
					Object element = selection.getFirstElement();
					if (element instanceof IPropertyView) {
						IPropertyView property = (IPropertyView) element;
						String editorId = property.getCustomEditorId();
						if (editorId != null && editorId.length() > 0) {
							GraphicalPropertyEditorDescr geditor = CustomPropertyEditorExtension
									.getEditor(editorId);
							if (geditor != null) {
								if (geditor.required && !geditor.hostInDialog) {
									// is an inplace editor and must show
									// something
									doNothing = true;
								}
								geditor.delegate.dispose();
							}
						}
					}
				}
			}

		// Acts when the requested state differs from the current one, and always on the first
		// call.
		if (!doNothing || !fGuiInitialized) {
			fGraphicalAreaIsShowing = show;
			fGuiInitialized = true;
			// re-create columns
			createColumns();

			// relayout graphicalComponent and treeviewer
			if (show) {
				// When shown, the tree has a 300-pixel width hint, the names column is matched to
				// it and the side area takes the rest. When hidden, the tree fills the pane and
				// the area shrinks to a 0 by 0 hint.
				GridData gd = new GridData(SWT.DEFAULT, SWT.FILL, false, true);
				gd.widthHint = 300;
				viewer.getTree().setLayoutData(gd);
				columnNames.getColumn().setWidth(gd.widthHint);
				fGraphicalComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
						true));
			} else {
				viewer.getTree().setLayoutData(
						new GridData(SWT.FILL, SWT.FILL, true, true));
				GridData gd = new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false);
				gd.widthHint = 0;
				gd.heightHint = 0;
				fGraphicalComp.setLayoutData(gd);
			}
			// Both widgets share one parent, so a single layout call repositions both.
			assert fGraphicalComp.getParent() == viewer.getTree().getParent();
			fGraphicalComp.getParent().layout(true);

			// update graphical area if is visible
			if (show) {
				// A newly shown area immediately shows the current selection's editor, with the
				// graphical editor forced. withMouse is false, so no dialog opens.
				ITreeSelection selection = (ITreeSelection) viewer.getSelection();
				if (selection != null) {
					Object element = selection.getFirstElement();
					if (element instanceof IPropertyView) {
						propertySelected((IPropertyView) element, false, true);
					}
				}
			}
			lockedRefresh(null);
		}

	}

	@Override
	public void showPropertyInGraphicalArea(IPropertyView property,
			IInspectorGraphicalPropertyEditor editor) {

		// If the area is hidden, it is opened and this call returns without showing the editor.
		// Opening calls propertySelected for the current selection, which comes back here once the
		// area is showing.
		if (!fGraphicalAreaIsShowing) {
			showGraphicalArea(true, false);
			return;
		}

		if (lastShowedEditor != null) {
			lastShowedEditor.dispose();
			lastShowedEditor = null;
		}

		// Children are rebuilt in a fixed order: bold title, editor composite, optional
		// Apply/Restore buttons, divider and hint text.
		for (Control child : fGraphicalComp.getChildren()) {
			child.dispose();
		}
		// add and initialize graphical editor

		// create a label component
		Label label = new Label(fGraphicalComp, SWT.NONE);
		label.setText(property.getLabel());
		label.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		label.setFont(JFaceResources
				.getFontRegistry()
				.getBold(getViewer().getTree().getFont().toString()));
		Composite comp = new Composite(fGraphicalComp, SWT.NONE);
		GridData gdForEditor = new GridData(SWT.FILL, SWT.FILL, true, true);
		// set varying minimum height (25% of the height of the view):
		gdForEditor.minimumHeight = Math.max(60, fGraphicalComp.getSize().y / 4);
		comp.setLayoutData(gdForEditor);
		comp.setLayout(new FillLayout());
		editor.createControl(comp);

		// Editors supporting apply/restore report dirtiness through the listener, which enables or
		// disables both buttons together.
		if (editor instanceof IInspectorPropertyApplyRestore) {
			((IInspectorPropertyApplyRestore) editor)
					.init(new IInspectorPropertyDirtyListener() {

						@Override
						public void markDirty(boolean value) {
							if (fApplyButton != null && !fApplyButton.isDisposed())
								fApplyButton.setEnabled(value);
							if (fRestoreButton != null
									&& !fRestoreButton.isDisposed())
								fRestoreButton.setEnabled(value);
						}
					});

			final Composite buttonComp = new Composite(fGraphicalComp, SWT.NONE);
			buttonComp.setLayoutData(new GridData());
			buttonComp.setLayout(new RowLayout());
			final IInspectorGraphicalPropertyEditor finalEditor = editor;

			fRestoreButton = new Button(buttonComp, SWT.PUSH);
			fRestoreButton.setText(Messages.InspectorHelper_Restore);
			fRestoreButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					((IInspectorPropertyApplyRestore) finalEditor).restore();
				}
			});
			fApplyButton = new Button(buttonComp, SWT.PUSH);
			fApplyButton.setText(Messages.InspectorHelper_Apply);
			fApplyButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					((IInspectorPropertyApplyRestore) finalEditor).apply();

				}
			});

		}
		// setInput runs after the buttons exist, so a dirty notification it triggers can enable
		// them.
		editor.setInput(property);
		lastShowedEditor = editor;

		// create a divider
		Label divider = new Label(fGraphicalComp, SWT.SEPARATOR | SWT.HORIZONTAL);
		divider.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		// add empty hint window;
		StyledText styledText = new StyledText(fGraphicalComp, SWT.MULTI | SWT.READ_ONLY
				| SWT.WRAP | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = 60;

		styledText.setLayoutData(gd);
		styledText.setBackground(fGraphicalComp.getBackground());
		// send tooltip information
		styledText.setData("HINT_PROPERTY", property); //$NON-NLS-1$
		updateGraphicalTooltipArea(property, styledText);

		fGraphicalComp.layout(true);
	}

	protected void updateGraphicalTooltipArea(IPropertyView property,
			StyledText styledText) {
		// The hint is parsed as HTML into plain text plus style ranges for that same text, so the
		// ranges line up with the string set on the widget.
		String htmlString = property.getHint();
		HtmlStyledText styledHelper = new HtmlStyledText(fGraphicalComp.getDisplay());
		styledHelper.setText(htmlString);
		styledText.setText(styledHelper.toPlainText());
		styledText.setStyleRanges(styledHelper.getStyleRanges());
	}

	void propertySelected(IPropertyView property, boolean withMouse,
			boolean forceGraphicalEditor) {

		// A custom property uses its registered descriptor. A required editor, or any editor when
		// forced, is used as is with its own dialog setting. In user graphical mode a
		// dialog-hosted editor is wrapped in a launcher shown in the area, and any other editor is
		// shown in place. A standard type needs graphical mode or forcing and gets a new instance
		// of its mapped class.
		IInspectorGraphicalPropertyEditor editor = null;
		boolean hostInDialog = false;

		// find a custom editor if present
		if (property.getPropertyViewType() == IPropertyView.PROPERTY_CUSTOM) {
			String editorId = property.getCustomEditorId();

			if (editorId != null && editorId.length() > 0) {
				GraphicalPropertyEditorDescr geditor = CustomPropertyEditorExtension
						.getEditor(editorId);
				if (geditor != null) {
					// a required or forced editor is used directly
					if (geditor.required || forceGraphicalEditor) {
						editor = geditor.delegate;
						hostInDialog = geditor.hostInDialog;
					} else if (fGraphicalMode) {
						if (geditor.hostInDialog) {
							editor = new InPlaceDlgLauncherPropertyEditor(
									(IInspectorGraphicalPropertyEditorModal) geditor.delegate);
							hostInDialog = false;
						} else if (!geditor.hostInDialog) {
							editor = geditor.delegate;
							hostInDialog = false;
						}
					}
				}
			}
		} else if (fGraphicalMode || forceGraphicalEditor) {
			// or a standard editor
			Class<? extends IInspectorGraphicalPropertyEditor> editorClass = fStdGraphicalEditors
					.get(property.getPropertyViewType());
			if (editorClass != null) {
				try {
					// newInstance needs an accessible no-argument constructor. Failures only trip
					// assertions, which leaves editor null.
					editor = editorClass.newInstance();
				} catch (InstantiationException ex) {
					assert false;
				} catch (IllegalAccessException ex) {
					assert false;
				}
			} else {
				assert false : "missing built-in graphical editor for standard property type " + property.getPropertyViewType(); //$NON-NLS-1$
			}
		}
		// if an editor is available then activate it
		if (editor != null) {
			// Dialog-hosted editors open only for mouse-initiated selection; keyboard or
			// programmatic selection does nothing for them.
			if (hostInDialog) {
				if (withMouse) {
					// dispose or hide the graphical area

					if (fGraphicalMode) {
						// graphical area is shown, editor will open in dialog
						disposeGraphicalAreaContents();
					} else {
						// graphical mode is off, editor will open in dialog
						if (fGraphicalAreaIsShowing) {
							// graphicalArea is open. we must close it
							showGraphicalArea(false, false);
						}
					}

					// While the dialog edits the property, the listener refreshes just that
					// element through lockedRefresh. After open returns,
					// scheduleFinalRefresh(1000) queues one last refresh.
					PropertyModificationListener.IRefreshable refreshable = new PropertyModificationListener.IRefreshable() {
						@Override
						public void refresh(Object element) {
							InspectorHelper.this.lockedRefresh(element);
						}
					};
					PropertyModificationListener listener = new PropertyModificationListener(
							refreshable, property);
					new GraphicalPropertyEditorDialog(fParent.getShell(),
							(IInspectorGraphicalPropertyEditorModal) editor, property)
							.open();
					// schedule the final refresh of the property
					listener.scheduleFinalRefresh(1000);
				}
			} else {
				showPropertyInGraphicalArea(property, editor);
			}
		} else if (fGraphicalAreaIsShowing) {
			// With no editor, the area is emptied and closed unless the user asked for it.
			disposeGraphicalAreaContents();
			if (!fGraphicalMode) {
				showGraphicalArea(false, false);
			}
		}
	}

	/**
	 * Synchronized on this instance, so concurrent callers run one at a time. inChange brackets
	 * the refresh and is reset in finally even if it throws. A null element refreshes the whole
	 * tree.
	 */
	protected synchronized void lockedRefresh(Object element) {
		try {
			inChange = true;
			if (element != null) {
				viewer.refresh(element);
			} else {
				viewer.refresh();
			}
		} finally {
			inChange = false;
		}
	}

	public void dispose() {
	}

	public InspectorViewerFilter getViewerFilter() {
		return viewerFilter;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// No adapters are offered; every request returns null.
		return null;
	}
}
