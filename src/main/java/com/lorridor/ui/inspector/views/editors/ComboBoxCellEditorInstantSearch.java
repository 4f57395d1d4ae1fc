package com.lorridor.ui.inspector.views.editors;

import com.lorridor.core.SharedPEImages;
import com.lorridor.ui.swt.widgets.IClassifier;
import com.lorridor.ui.swt.widgets.InstantSearchList;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import java.util.Hashtable;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Cell editor with an {@link InstantSearchList} as editor control. 
 * The interface to {@link InstantSearchList} is also exported through this class to enable access to the 
 * {@link InstantSearchList} operations.
 *
 */
public class ComboBoxCellEditorInstantSearch extends CellEditor {

	/**
	 * Must have no initializer. CellEditor's constructor calls createControl, which assigns this
	 * field while the superclass constructor is still running, and an initializer would then reset
	 * it to null.
	 */
	protected InstantSearchListForCell editorControl;
	
	/**
	 * The default category
	 */
	@NonNull
	public static final String DEFAULT_CATEGORY = "Default";
	
	/**
	 * Creates a new combo box cell editor parented under the given control.
	 * The cell editor value is the zero-based index of the selected item.
	 *
	 * @param parent
	 *            The parent control
	 */
	public ComboBoxCellEditorInstantSearch(Composite parent, String[] items,
			@Nullable Hashtable<String, String> errorValues, int style) {
		// Only READ_ONLY is taken from the caller's style. BORDER is always added here but removed
		// again by getStyle before the control is created.
		super(parent, SWT.BORDER | (style & SWT.READ_ONLY));
		if (errorValues != null && !errorValues.isEmpty()) {
			// Error items get the error image, and each error message becomes that item's tool
			// tip.
			setErrorItems(errorValues, SharedPEImages.getPEImage("error.gif")); //$NON-NLS-1$
			for (String key : errorValues.keySet()) {
				addItemToolTip(key, errorValues.get(key));
			}
		}
		addRange(items);
	}

	/**
	 * Creates a new combo box cell editor parented under the given control.
	 * The cell editor value is the zero-based index of the selected item.
	 *
	 * @param parent
	 *            The parent control
	 */
	public ComboBoxCellEditorInstantSearch(Composite parent, int style) {
		super(parent, SWT.BORDER | (style & SWT.READ_ONLY));
	}

	@Override
	protected Control createControl(Composite parent) {
		// getStyle strips BORDER, so the control is created without one.
		editorControl = new InstantSearchListForCell(parent, getStyle());
		return editorControl;
	}

	public String[] getCategories() {
		return editorControl.getCategories();
	}
	
	public String [] getItems(String category) {
		return editorControl.getItems(category);
	}
	
	public void addRange(String [] items) {
		editorControl.addRange(items);
	}
	
	public void addItemToolTip(String item, String toopTip) {
		editorControl.addItemToolTip(item, toopTip);
	}
	
	public void add(String newItem) {
		editorControl.add(newItem);
	}
	
	public void addModifyListener(ModifyListener listener) {
		editorControl.addModifyListener(listener);
	}
	
	public void removeModifyListener(ModifyListener listener) {
		editorControl.removeModifyListener(listener);
	}
	
	public void addSelectionListener(SelectionListener listener) {
		editorControl.addSelectionListener(listener);
	}
	
	public void removeSelectionListener(SelectionListener selAdapter) {
		editorControl.removeSelectionListener(selAdapter);
	}
	
	public void setSelection(String item) {
		editorControl.setSelection(item);
	}
	
	public void setDisplayLinesNumber(int newDisplayLnNo) {
		editorControl.setDisplayLinesNumber(newDisplayLnNo);
	}
	
	public void setText(String string) {
		editorControl.setText(string);
	}
	
	public String getText() {
		return editorControl.getText();
	}
	
	public void setVisible(boolean visible) {
		editorControl.setVisible(visible);
	}
	
	public void setEditable(boolean editable) {
		editorControl.setEditable(editable);
	}
	
	public boolean getEditable() {
		return editorControl.getEditable();
	}
	
	public void setEnabled(boolean enabled) {
		editorControl.setEnabled(enabled);
	}

	public void removeAll() {
		editorControl.removeAll();
	}
	
	public void remove(String element) {
		editorControl.remove(element);
	}
	
	public boolean isFocusControl() {
		return editorControl.isFocusControl();
	}
	
	public Color getCategoryBkColor() {
		return editorControl.getCategoryBkColor();
	}

	public void setCategoryBkColor(Color categoryBkColor) {
		editorControl.setCategoryBkColor(categoryBkColor);
	}

	public Color getCategoryFgColor() {
		return editorControl.getCategoryFgColor();
	}

	public void setCategoryFgColor(Color categoryFgColor) {
		editorControl.setCategoryFgColor(categoryFgColor);
	}

	public Font getCategoryFont() {
		return editorControl.getCategoryFont();
	}

	public void setCategoryFont(Font categoryFont) {
		editorControl.setCategoryFont(categoryFont);
	}

	/**
	 * Should show the tree with categories
	 * @param showTree
	 */
	public void setShowTree(boolean showTree) {
		editorControl.setShowTree(showTree);
	}
	
	/**
	 * When true the categories containing items with the Instant Search text will be expanded.
	 * @param expandOnSearch
	 */
	public void setExpandOnSearch(boolean expandOnSearch) {
		editorControl.setExpandOnSearch(expandOnSearch);
	}
	
	public void setComboBehavior(boolean comboBehavior) {
		editorControl.setComboBehavior(comboBehavior);
	}
	
	public boolean isComboBehavior() {
		return editorControl.isComboBehavior();
	}
	
	public void enableAutoScroll(boolean enable) {
		editorControl.enableAutoScroll(enable);
	}
	
	public void setBackground(Color color) {
		editorControl.setBackground(color);
	}
	
	@Override
	protected void doSetValue(Object value) {
		// A String sets the text directly. An Integer is a zero-based item index: with 3 items, 1
		// selects the second item, -1 gives empty text, and 5 falls back to the first item (to empty
		// text when there are no items).
		if (value instanceof String) {
			editorControl.setText((String)value);
		} else if (value instanceof Integer) {
			int val = (Integer)value;
			
			List<String> itemsList = editorControl.getItems();
			if (itemsList.size() > val) {
				String res = "";
				if(val>=0) res = itemsList.get(val);
				editorControl.setText(res);
			} else {
				editorControl.setText(itemsList.isEmpty() ? "" : itemsList.get(0));
			}
		}
	}

	@Override
	protected Object doGetValue() {
		// The value is the index of the first item equal to the text, so a duplicate item resolves
		// to its first occurrence. A text matching no item, such as a custom value, gives -1.
		String textVal = editorControl.getText();
		List<String> itemsList = editorControl.getItems();
		for (int i = 0; i < itemsList.size(); i++) {
			if (textVal.equals(itemsList.get(i))) {
				return i;
			}
		}
		return -1;
	}
	
	public IClassifier getClassifier() {
		return editorControl.getClassifier();
	}
	
	public void setClassifier(IClassifier customClassifier) {
		editorControl.setClassifier(customClassifier);
	}
	
	@Override
	public int getStyle() {
		//the border flag is not passed to the editor control
		return super.getStyle() & ~SWT.BORDER;
	}

	@Override
	protected void focusLost() {
		// Losing focus applies the current value rather than cancelling.
		editorControl.focusLost(true);
	}

	@Override
	protected void doSetFocus() {
		editorControl.setFocus();
	}
	
	public void setErrorItems(Hashtable<String, String> errorItems, Image errorImage) {
		editorControl.setErrorItems(errorItems, errorImage);
	}
	
	public void setAllowCustomValue(boolean allowCustomValue) {
		editorControl.setAllowCustomValue(allowCustomValue);
	}
	
	public boolean isAllowCustomValue() {
		return editorControl.isAllowCustomValue();
	}
	
	public void addReselectItemValueListener(Listener reselectListener) {
		editorControl.addReselectItemValueListener(reselectListener);
	}
	
	public void removeReselectItemValueListener(Listener reselectListener) {
		editorControl.removeReselectItemValueListener(reselectListener);
	}
	
	/**
	 * The apply or cancel event is fired before deactivation.
	 */
	protected void applyEditorValue(boolean applyEditorValue) {
		if (applyEditorValue) {
			fireApplyEditorValue();
		} else {
			fireCancelEditor();
		}
		// must deactivate to prevent further typing in the combo from
		// firing editor events
		deactivate();
	}
	
	@Override 
	public void deactivate() {
		// The drop-down list is closed first so it doesn't stay open after the editor is
		// deactivated.
		editorControl.forceHideDropdownList();
		super.deactivate();
	}
	
	/**
	 * Search list that reports quit and focus loss back to the enclosing cell editor.
	 */
	protected class InstantSearchListForCell extends InstantSearchList {

		void forceHideDropdownList() {
			if (isDropped()) {
				showSearchList(false);
			}
		}
		/**
		 * See {@link InstantSearchList#InstantSearchList(Composite, int)}
		 * @param parent
		 * @param style
		 */
		public InstantSearchListForCell(Composite parent, int style) {
			super(parent, style);
			// The inherited MouseDown handler on the text field is removed, so clicking the text
			// inside a cell doesn't trigger it.
			m_text.removeListener(SWT.MouseDown, ftextEventListener);
		}
		
		/**
		 * Notify parent editor of the value change.
		 * @param apply
		 */
		public void focusLost(boolean apply) {
			// Only an activated editor fires apply or cancel, so focus loss after deactivation has
			// no effect.
			if (isActivated()) {
				applyEditorValue(apply);
			}
		}

		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			// When both hints are given they are returned unchanged.
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
				return new Point(wHint, hHint);
			}
			Point contentsSize = m_text.computeSize(SWT.DEFAULT, SWT.DEFAULT,
					changed);
			Point buttonSize = m_dropDownBtn.computeSize(SWT.DEFAULT,
					SWT.DEFAULT, changed);
			GC gc = new GC(m_text);
			// The width is three average characters plus both borders plus the button. For
			// example, 7-pixel characters, a 1-pixel border and a 16-pixel button give 21 + 2 + 16
			// = 39. The height is the taller of text and button.
			int minimumWidth = gc.getFontMetrics().getAverageCharWidth() * 3
					+ 2 * getBorderWidth();
			// The GC is disposed right after measuring because it holds an operating-system
			// resource.
			gc.dispose();
			return new Point(minimumWidth + buttonSize.x, Math.max(
					contentsSize.y, buttonSize.y));
		}
		
		@Override
		protected boolean handleQuit() {
			// Quitting applies the value only when one was selected; otherwise the edit is
			// cancelled.
			boolean valueWasSelected = super.handleQuit();
			focusLost(valueWasSelected);
			return valueWasSelected;
		}
		
		@Override
		public boolean setFocus() {
			// In combo mode, focusing an active editor whose list is closed sends a synthetic
			// MouseDown, carrying the last selection, to the drop-down button.
			if (m_comboBehaviorOpened && isActivated() && !isDropped()) {
				Event e = new Event();
				e.text = m_lastSelection;
				e.doit = true;
				e.item = this;
				e.type = SWT.MouseDown;
				m_dropDownBtn.notifyListeners(SWT.MouseDown, e);
			}
			return super.setFocus();
		}
	}
}
