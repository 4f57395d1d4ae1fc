package com.lorridor.ui.swt.widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Combo-like widget with instant search: a text field, a drop-down button and a drop-down list of items.
 * <ul>
 * <li>Typing in the text filters the list to the items containing the typed text (ignoring case) and drops it
 * down; the best match (equal, else starting with the text, else the first) is highlighted, unless custom values
 * are allowed.</li>
 * <li>Arrow keys move in the list; Enter or a click on an item selects it (the text becomes the item and the
 * selection listeners are told, or the reselect listeners when it was already the selected item); Esc restores the
 * text and closes the list. The focus leaving the widget selects as Enter does. Each of these ends in
 * {@link #handleQuit()}.</li>
 * <li>The drop-down button (a mouse down on it) and, in combo behaviour, a mouse down on the text open the list
 * with all items and the selected one highlighted.</li>
 * <li>Error items are shown with the error image, and an item's tooltip (the error message) is shown when the mouse
 * is over it. With a classifier and {@link #setShowTree(boolean)} the list is a tree of categories.</li>
 * </ul>
 */
public class InstantSearchList extends Composite {

	/** Category of the items when there is no classifier, or when it gives none. */
	public static final String DEFAULT_CATEGORY = "Default"; //$NON-NLS-1$

	/** The text field: the selected value, or the search text while typing. */
	protected Text m_text;
	/** The drop-down button; a mouse down on it opens or closes the list (event text = item to highlight). */
	protected Button m_dropDownBtn;
	/** Listener of the mouse down on the text: in combo behaviour it opens the list. */
	protected Listener ftextEventListener;
	/**
	 * Combo behaviour: the list is wanted open while the widget is edited. Set by {@link #setComboBehavior(boolean)}
	 * and when the user opens the list with the button; cleared when the list is quit (selection, Esc, focus lost).
	 */
	protected boolean m_comboBehaviorOpened;
	/** Text of the last selected item. */
	protected String m_lastSelection;

	/** The drop-down shell and its list (created on first use). */
	Shell m_popup;
	Tree m_tree;

	private final List<String> m_items = new ArrayList<String>();
	private final Map<String, String> m_toolTips = new HashMap<String, String>();
	private Map<String, String> m_errorItems = Collections.emptyMap();
	private Image m_errorImage;
	private IClassifier m_classifier;
	private boolean m_showTree;
	private boolean m_expandOnSearch = true;
	private boolean m_comboBehavior = true;
	private boolean m_autoScroll = true;
	private boolean m_allowCustomValue;
	private int m_displayLines = 10;
	private Color m_categoryBkColor;
	private Color m_categoryFgColor;
	private Font m_categoryFont;

	private final ListenerList<ModifyListener> m_modifyListeners = new ListenerList<ModifyListener>();
	private final ListenerList<SelectionListener> m_selectionListeners = new ListenerList<SelectionListener>();
	private final ListenerList<Listener> m_reselectListeners = new ListenerList<Listener>();

	/** The text is being set by the program: no search. */
	private boolean m_settingText;
	/** The text the widget shows when not edited; Esc restores it. */
	private String m_committedText = ""; //$NON-NLS-1$
	/** The quit in progress accepts the value (Enter, click, focus lost) rather than cancelling (Esc). */
	private boolean m_quitAccept;

	private Shell m_parentShell;
	private final Listener m_parentShellListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			showSearchList(false);
		}
	};

	/**
	 * @param parent the parent
	 * @param style {@code SWT.BORDER}; {@code SWT.READ_ONLY} makes the text not editable (no search by typing)
	 */
	public InstantSearchList(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		m_text = new Text(this, SWT.SINGLE);
		m_text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		m_text.setEditable((style & SWT.READ_ONLY) == 0);
		m_dropDownBtn = new Button(this, SWT.ARROW | SWT.DOWN);
		m_dropDownBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		m_comboBehaviorOpened = m_comboBehavior;

		ftextEventListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (m_comboBehavior && !isDropped()) {
					openList(null);
				}
			}
		};
		m_text.addListener(SWT.MouseDown, ftextEventListener);
		m_text.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				textModified(event);
			}
		});
		m_text.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				keyPressed(event);
			}
		});
		m_text.addListener(SWT.Traverse, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					event.doit = false;
					quit(false);
				} else if (event.detail == SWT.TRAVERSE_RETURN) {
					event.doit = false; // Enter comes as DefaultSelection
				}
			}
		});
		m_text.addListener(SWT.DefaultSelection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				quit(true);
			}
		});
		Listener focusOut = new Listener() {
			@Override
			public void handleEvent(Event event) {
				checkFocusLeft();
			}
		};
		m_text.addListener(SWT.FocusOut, focusOut);
		m_dropDownBtn.addListener(SWT.FocusOut, focusOut);
		m_dropDownBtn.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (isDropped()) {
					showSearchList(false);
				} else {
					m_comboBehaviorOpened = m_comboBehavior;
					openList(event.text);
				}
				m_text.setFocus();
			}
		});

		m_parentShell = getShell();
		m_parentShell.addListener(SWT.Move, m_parentShellListener);
		m_parentShell.addListener(SWT.Resize, m_parentShellListener);
		addListener(SWT.Hide, m_parentShellListener);
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!m_parentShell.isDisposed()) {
					m_parentShell.removeListener(SWT.Move, m_parentShellListener);
					m_parentShell.removeListener(SWT.Resize, m_parentShellListener);
				}
				if (m_popup != null && !m_popup.isDisposed()) {
					m_popup.dispose();
				}
			}
		});
	}

	// ---------------------------------------------------------------- items

	/**
	 * @return the categories of the items, in the order of their first item
	 */
	public String[] getCategories() {
		Set<String> categories = new LinkedHashSet<String>();
		for (String item : m_items) {
			categories.add(categoryOf(item));
		}
		return categories.toArray(new String[categories.size()]);
	}

	/**
	 * @param category a category name
	 * @return the items of the category, in list order
	 */
	public String[] getItems(String category) {
		List<String> result = new ArrayList<String>();
		for (String item : m_items) {
			if (categoryOf(item).equals(category)) {
				result.add(item);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * @return all items in list order (a copy; the index of an item is its index here)
	 */
	public List<String> getItems() {
		return new ArrayList<String>(m_items);
	}

	/**
	 * Appends items.
	 * @param items the items
	 */
	public void addRange(String[] items) {
		Collections.addAll(m_items, items);
		refreshList();
	}

	/**
	 * Appends an item.
	 * @param item the item
	 */
	public void add(String item) {
		m_items.add(item);
		refreshList();
	}

	/**
	 * Removes the first occurrence of an item.
	 * @param item the item
	 */
	public void remove(String item) {
		m_items.remove(item);
		refreshList();
	}

	/**
	 * Removes all items; the text is kept.
	 */
	public void removeAll() {
		m_items.clear();
		m_lastSelection = null;
		refreshList();
	}

	/**
	 * Sets the tooltip of an item (shown over the item in the list, and on the text while it is the item).
	 * @param item the item
	 * @param toolTip the tooltip; {@code null} removes it
	 */
	public void addItemToolTip(String item, String toolTip) {
		if (toolTip == null) {
			m_toolTips.remove(item);
		} else {
			m_toolTips.put(item, toolTip);
		}
		updateTextToolTip();
	}

	/**
	 * Marks the items in error: they are shown with the image.
	 * @param errorItems error message by item; {@code null} marks none
	 * @param errorImage the image of the error items
	 */
	public void setErrorItems(Hashtable<String, String> errorItems, Image errorImage) {
		m_errorItems = errorItems != null ? new HashMap<String, String>(errorItems)
				: Collections.<String, String>emptyMap();
		m_errorImage = errorImage;
		refreshList();
	}

	/**
	 * @return the classifier sorting the items into categories, {@code null} if none
	 */
	public IClassifier getClassifier() {
		return m_classifier;
	}

	/**
	 * @param classifier the classifier sorting the items into categories; {@code null} puts all in
	 *            {@link #DEFAULT_CATEGORY}
	 */
	public void setClassifier(IClassifier classifier) {
		m_classifier = classifier;
		refreshList();
	}

	// ---------------------------------------------------------------- text and selection

	/**
	 * Sets the text (no search); when it is an item, it becomes the selected item.
	 * @param text the text; {@code null} is empty
	 */
	public void setText(String text) {
		checkWidget();
		if (text == null) {
			text = ""; //$NON-NLS-1$
		}
		setTextInternal(text);
		m_committedText = text;
		if (m_items.contains(text)) {
			m_lastSelection = text;
			if (isDropped()) {
				highlight(findTreeItem(text));
			}
		}
	}

	/**
	 * @return the current text
	 */
	public String getText() {
		checkWidget();
		return m_text.getText();
	}

	/**
	 * Selects an item by its text (no event); a text that is no item is ignored.
	 * @param item the item
	 */
	public void setSelection(String item) {
		checkWidget();
		if (item != null && m_items.contains(item)) {
			setText(item);
		}
	}

	/**
	 * @param editable false: the text cannot be typed in (and so does not search)
	 */
	public void setEditable(boolean editable) {
		checkWidget();
		m_text.setEditable(editable);
	}

	/**
	 * @return whether the text can be typed in
	 */
	public boolean getEditable() {
		checkWidget();
		return m_text.getEditable();
	}

	/**
	 * @param allow true: a text that is no item can be accepted as the value (Enter, focus lost)
	 */
	public void setAllowCustomValue(boolean allow) {
		m_allowCustomValue = allow;
	}

	/**
	 * @return whether a text that is no item can be accepted
	 */
	public boolean isAllowCustomValue() {
		return m_allowCustomValue;
	}

	// ---------------------------------------------------------------- listeners

	/**
	 * @param listener told of every change of the text
	 */
	public void addModifyListener(ModifyListener listener) {
		m_modifyListeners.add(listener);
	}

	/**
	 * @param listener the listener to remove
	 */
	public void removeModifyListener(ModifyListener listener) {
		m_modifyListeners.remove(listener);
	}

	/**
	 * @param listener told ({@code widgetSelected}, event text = the value) when the user selects another item or
	 *            accepts a custom value
	 */
	public void addSelectionListener(SelectionListener listener) {
		m_selectionListeners.add(listener);
	}

	/**
	 * @param listener the listener to remove
	 */
	public void removeSelectionListener(SelectionListener listener) {
		m_selectionListeners.remove(listener);
	}

	/**
	 * @param listener told (event text = the item) when the user selects the item that is already selected
	 */
	public void addReselectItemValueListener(Listener listener) {
		m_reselectListeners.add(listener);
	}

	/**
	 * @param listener the listener to remove
	 */
	public void removeReselectItemValueListener(Listener listener) {
		m_reselectListeners.remove(listener);
	}

	// ---------------------------------------------------------------- look and behaviour

	/**
	 * @param lines number of rows the drop-down list shows without scrolling
	 */
	public void setDisplayLinesNumber(int lines) {
		m_displayLines = Math.max(1, lines);
		if (isDropped()) {
			placePopup();
		}
	}

	public Color getCategoryBkColor() {
		return m_categoryBkColor;
	}

	public void setCategoryBkColor(Color color) {
		m_categoryBkColor = color;
		refreshList();
	}

	public Color getCategoryFgColor() {
		return m_categoryFgColor;
	}

	public void setCategoryFgColor(Color color) {
		m_categoryFgColor = color;
		refreshList();
	}

	public Font getCategoryFont() {
		return m_categoryFont;
	}

	public void setCategoryFont(Font font) {
		m_categoryFont = font;
		refreshList();
	}

	/**
	 * @param showTree true: the list shows the categories as nodes with their items under them
	 */
	public void setShowTree(boolean showTree) {
		m_showTree = showTree;
		refreshList();
	}

	/**
	 * @param expand true: while searching, the categories holding matches are expanded; otherwise only the category
	 *            of the highlighted item is
	 */
	public void setExpandOnSearch(boolean expand) {
		m_expandOnSearch = expand;
	}

	/**
	 * @param combo true: the widget acts as a combo (a mouse down on the text opens the list, and the list is wanted
	 *            open while the widget is edited)
	 */
	public void setComboBehavior(boolean combo) {
		m_comboBehavior = combo;
		m_comboBehaviorOpened = combo;
	}

	public boolean isComboBehavior() {
		return m_comboBehavior;
	}

	/**
	 * @param enable true: the list scrolls to show the highlighted item
	 */
	public void enableAutoScroll(boolean enable) {
		m_autoScroll = enable;
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		m_text.setBackground(color);
	}

	/**
	 * Focuses the text with its whole content selected, so typing starts a new search.
	 */
	@Override
	public boolean setFocus() {
		checkWidget();
		boolean focused = m_text.setFocus();
		m_text.selectAll();
		return focused;
	}

	@Override
	public boolean isFocusControl() {
		checkWidget();
		return m_text.isFocusControl() || m_dropDownBtn.isFocusControl()
				|| (m_tree != null && !m_tree.isDisposed() && m_tree.isFocusControl());
	}

	// ---------------------------------------------------------------- drop-down list

	/**
	 * @return whether the drop-down list is shown
	 */
	public boolean isDropped() {
		return m_popup != null && !m_popup.isDisposed() && m_popup.isVisible();
	}

	/**
	 * Shows the list (all items, the selected one highlighted) or hides it.
	 * @param show true to show
	 */
	public void showSearchList(boolean show) {
		if (show) {
			openList(null);
		} else if (isDropped()) {
			m_popup.setVisible(false);
		}
	}

	/**
	 * Called when the list is quit: by Enter, a click on an item or the focus leaving the widget (the highlighted
	 * item, else the item equal to the text, else - if allowed - the text is accepted), or by Esc (the text is
	 * restored). Hides the list and tells the selection or reselect listeners of an accepted value.
	 * @return true when a value was selected
	 */
	protected boolean handleQuit() {
		String chosen = null;
		boolean custom = false;
		if (m_quitAccept) {
			chosen = getChosenItem();
			custom = chosen == null && m_allowCustomValue && m_text.getEditable() && m_text.getText().length() > 0;
		}
		showSearchList(false);
		m_comboBehaviorOpened = false;
		if (chosen == null && !custom) {
			setTextInternal(m_committedText);
			return false;
		}
		String previous = m_lastSelection;
		String value = custom ? m_text.getText() : chosen;
		setTextInternal(value);
		m_committedText = value;
		m_lastSelection = value;
		Event event = new Event();
		event.widget = this;
		event.display = getDisplay();
		event.text = value;
		event.time = (int) System.currentTimeMillis();
		if (value.equals(previous)) {
			event.type = SWT.Selection;
			for (Listener listener : m_reselectListeners) {
				listener.handleEvent(event);
			}
		} else {
			SelectionEvent selectionEvent = new SelectionEvent(event);
			for (SelectionListener listener : m_selectionListeners) {
				listener.widgetSelected(selectionEvent);
			}
		}
		return true;
	}

	/** Quits the list, accepting the value or cancelling. */
	private void quit(boolean accept) {
		m_quitAccept = accept;
		try {
			handleQuit();
		} finally {
			m_quitAccept = false;
		}
	}

	/**
	 * @return the item an accepting quit selects: the highlighted item of the shown list, else the item equal to the
	 *         text (exactly, else ignoring case), else {@code null}
	 */
	private String getChosenItem() {
		if (isDropped()) {
			TreeItem[] selection = m_tree.getSelection();
			if (selection.length > 0 && selection[0].getData() instanceof String) {
				return (String) selection[0].getData();
			}
		}
		String text = m_text.getText();
		if (m_items.contains(text)) {
			return text;
		}
		for (String item : m_items) {
			if (item.equalsIgnoreCase(text)) {
				return item;
			}
		}
		return null;
	}

	/** Shows the list with all items, highlighting {@code select} (null: the selected item). */
	private void openList(String select) {
		fillList("", select != null ? select : m_lastSelection); //$NON-NLS-1$
		placePopup();
	}

	/** Rebuilds a shown list for changed items or looks. */
	private void refreshList() {
		if (isDropped()) {
			TreeItem[] selection = m_tree.getSelection();
			String select = selection.length > 0 && selection[0].getData() instanceof String
					? (String) selection[0].getData() : null;
			fillList(m_text.getText().equals(m_committedText) ? "" : m_text.getText(), select); //$NON-NLS-1$
			placePopup();
		}
	}

	private void textModified(Event event) {
		updateTextToolTip();
		ModifyEvent modifyEvent = new ModifyEvent(event);
		modifyEvent.widget = this;
		for (ModifyListener listener : m_modifyListeners) {
			listener.modifyText(modifyEvent);
		}
		if (!m_settingText && m_text.getEditable()) {
			fillList(m_text.getText(), null);
			placePopup();
		}
	}

	private void keyPressed(Event event) {
		switch (event.keyCode) {
		case SWT.ARROW_DOWN:
		case SWT.ARROW_UP:
		case SWT.PAGE_DOWN:
		case SWT.PAGE_UP:
			event.doit = false;
			if (!isDropped()) {
				openList(null);
			} else {
				int step = event.keyCode == SWT.PAGE_DOWN || event.keyCode == SWT.PAGE_UP ? m_displayLines : 1;
				moveHighlight(event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.PAGE_DOWN ? step : -step);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the list with the items containing the pattern (ignoring case), in the tree of categories if shown.
	 * @param pattern the search text; empty shows all
	 * @param select item to highlight; {@code null}: the best match of a non-empty pattern (not when custom values
	 *            are allowed)
	 */
	private void fillList(String pattern, String select) {
		createPopup();
		String lowerPattern = pattern.toLowerCase(Locale.ENGLISH);
		m_tree.setRedraw(false);
		try {
			m_tree.removeAll();
			Map<String, TreeItem> categories = new LinkedHashMap<String, TreeItem>();
			TreeItem toHighlight = null;
			int bestRank = Integer.MAX_VALUE;
			for (String item : m_items) {
				String lowerItem = item.toLowerCase(Locale.ENGLISH);
				if (!lowerItem.contains(lowerPattern)) {
					continue;
				}
				TreeItem treeItem;
				if (m_showTree) {
					String category = categoryOf(item);
					TreeItem categoryItem = categories.get(category);
					if (categoryItem == null) {
						categoryItem = new TreeItem(m_tree, SWT.NONE);
						categoryItem.setText(category);
						categoryItem.setFont(m_categoryFont);
						categoryItem.setBackground(m_categoryBkColor);
						categoryItem.setForeground(m_categoryFgColor);
						categories.put(category, categoryItem);
					}
					treeItem = new TreeItem(categoryItem, SWT.NONE);
				} else {
					treeItem = new TreeItem(m_tree, SWT.NONE);
				}
				treeItem.setText(item);
				treeItem.setData(item);
				if (m_errorItems.containsKey(item)) {
					treeItem.setImage(m_errorImage);
				}
				if (select != null) {
					if (toHighlight == null && item.equals(select)) {
						toHighlight = treeItem;
					}
				} else if (lowerPattern.length() > 0 && !m_allowCustomValue) {
					int rank = lowerItem.equals(lowerPattern) ? 0 : lowerItem.startsWith(lowerPattern) ? 1 : 2;
					if (rank < bestRank) {
						bestRank = rank;
						toHighlight = treeItem;
					}
				}
			}
			for (TreeItem categoryItem : categories.values()) {
				categoryItem.setExpanded((lowerPattern.length() > 0 && m_expandOnSearch)
						|| (toHighlight != null && toHighlight.getParentItem() == categoryItem));
			}
			highlight(toHighlight);
		} finally {
			m_tree.setRedraw(true);
		}
	}

	/** Highlights an item of the list (none for null), scrolling to it when auto scroll is on. */
	private void highlight(TreeItem item) {
		if (item == null) {
			m_tree.deselectAll();
			if (m_tree.getItemCount() > 0) {
				m_tree.setTopItem(m_tree.getItem(0));
			}
			return;
		}
		if (item.getParentItem() != null) {
			item.getParentItem().setExpanded(true);
		}
		m_tree.setSelection(item);
		if (m_autoScroll) {
			m_tree.showItem(item);
		}
	}

	/** Moves the highlight by {@code delta} rows among the shown items. */
	private void moveHighlight(int delta) {
		List<TreeItem> rows = new ArrayList<TreeItem>();
		for (TreeItem top : m_tree.getItems()) {
			if (top.getData() instanceof String) {
				rows.add(top);
			} else if (top.getExpanded()) {
				Collections.addAll(rows, top.getItems());
			}
		}
		if (rows.isEmpty()) {
			return;
		}
		TreeItem[] selection = m_tree.getSelection();
		int index = selection.length > 0 ? rows.indexOf(selection[0]) : -1;
		if (index < 0) {
			index = delta > 0 ? 0 : rows.size() - 1;
		} else {
			index = Math.max(0, Math.min(rows.size() - 1, index + delta));
		}
		highlight(rows.get(index));
	}

	private TreeItem findTreeItem(String item) {
		for (TreeItem top : m_tree.getItems()) {
			if (item.equals(top.getData())) {
				return top;
			}
			for (TreeItem child : top.getItems()) {
				if (item.equals(child.getData())) {
					return child;
				}
			}
		}
		return null;
	}

	/** Creates the drop-down shell and its list once. */
	private void createPopup() {
		if (m_popup != null && !m_popup.isDisposed()) {
			return;
		}
		m_popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		m_popup.setLayout(new FillLayout());
		m_tree = new Tree(m_popup, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		m_tree.setFont(getFont());
		m_tree.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.button != 1) {
					return;
				}
				TreeItem item = m_tree.getItem(new Point(event.x, event.y));
				if (item == null) {
					return;
				}
				if (item.getData() instanceof String) {
					m_tree.setSelection(item);
					quit(true);
				} else {
					item.setExpanded(!item.getExpanded());
				}
			}
		});
		m_tree.addListener(SWT.DefaultSelection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TreeItem[] selection = m_tree.getSelection();
				if (selection.length > 0 && selection[0].getData() instanceof String) {
					quit(true);
				}
			}
		});
		m_tree.addListener(SWT.Traverse, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					event.doit = false;
					quit(false);
				}
			}
		});
		m_tree.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// typing while the list has the focus goes on in the text
				if (event.character >= ' ' && event.character != SWT.DEL && m_text.getEditable()) {
					event.doit = false;
					m_text.setFocus();
					m_text.insert(String.valueOf(event.character));
				}
			}
		});
		m_tree.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TreeItem item = m_tree.getItem(new Point(event.x, event.y));
				String toolTip = item != null && item.getData() instanceof String ? m_toolTips.get(item.getData())
						: null;
				if (!Objects.equals(toolTip, m_tree.getToolTipText())) {
					m_tree.setToolTipText(toolTip);
				}
			}
		});
		m_tree.addListener(SWT.FocusOut, new Listener() {
			@Override
			public void handleEvent(Event event) {
				checkFocusLeft();
			}
		});
		m_popup.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event event) {
				event.doit = false;
				showSearchList(false);
			}
		});
	}

	/** Sizes the drop-down under (or above) the widget and shows it; hides it when it has no rows. */
	private void placePopup() {
		int rows = 0;
		for (TreeItem top : m_tree.getItems()) {
			rows += 1 + (top.getExpanded() ? top.getItemCount() : 0);
		}
		if (rows == 0) {
			showSearchList(false);
			return;
		}
		Point size = getSize();
		int lines = Math.min(m_displayLines, rows);
		Rectangle trim = m_tree.computeTrim(0, 0, 0, m_tree.getItemHeight() * lines);
		int height = trim.height;
		int width = Math.max(size.x, Math.min(m_tree.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 500));
		Point location = toDisplay(0, 0);
		Rectangle area = getMonitor().getClientArea();
		int y = location.y + size.y;
		if (y + height > area.y + area.height && location.y - height >= area.y) {
			y = location.y - height;
		}
		int x = Math.max(area.x, Math.min(location.x, area.x + area.width - width));
		m_popup.setBounds(x, y, width, height);
		if (!m_popup.isVisible()) {
			m_popup.setVisible(true);
		}
	}

	/**
	 * Once the focus has settled, quits (accepting the value) when the focus is neither in the widget nor in its
	 * list.
	 */
	private void checkFocusLeft() {
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (isDisposed() || !isVisible()) {
					return;
				}
				Control focus = getDisplay().getFocusControl();
				if (focus != null && m_popup != null && focus.getShell() == m_popup) {
					return;
				}
				for (Control c = focus; c != null; c = c.getParent()) {
					if (c == InstantSearchList.this) {
						return;
					}
				}
				quit(true);
			}
		});
	}

	private void setTextInternal(String text) {
		m_settingText = true;
		try {
			m_text.setText(text);
		} finally {
			m_settingText = false;
		}
	}

	private void updateTextToolTip() {
		String toolTip = m_toolTips.get(m_text.getText());
		if (!Objects.equals(toolTip, m_text.getToolTipText())) {
			m_text.setToolTipText(toolTip);
		}
	}

	private String categoryOf(String item) {
		String category = m_classifier != null ? m_classifier.getCategory(item) : null;
		return category != null ? category : DEFAULT_CATEGORY;
	}
}
