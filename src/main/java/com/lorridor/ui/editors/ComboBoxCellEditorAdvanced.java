package com.lorridor.ui.editors;

import java.util.Hashtable;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo box cell editor whose list marks the error values: an item with an error message is listed (and shown
 * when selected) as "item (message)". Error items can still be selected. The value of the editor is the zero-based
 * index of the selected item (an {@link Integer}), as in {@link ComboBoxCellEditor}; the list shows up to
 * {@link #VISIBLE_ITEM_COUNT} rows.
 */
public class ComboBoxCellEditorAdvanced extends ComboBoxCellEditor {

	/** Number of rows the drop-down list shows without scrolling. */
	public static final int VISIBLE_ITEM_COUNT = 12;

	/**
	 * @param parent the parent control
	 * @param items the values shown
	 * @param errorValues error message by value, for the values that are in error; may be {@code null}
	 * @param style style bits of the combo ({@code SWT.READ_ONLY}...)
	 */
	public ComboBoxCellEditorAdvanced(Composite parent, String[] items, Hashtable<String, String> errorValues,
			int style) {
		super(parent, markErrors(items, errorValues), style);
		((CCombo) getControl()).setVisibleItemCount(VISIBLE_ITEM_COUNT);
	}

	/**
	 * @return the texts to list: the items, the error ones followed by their message in parentheses
	 */
	private static String[] markErrors(String[] items, Hashtable<String, String> errorValues) {
		String[] shown = items.clone();
		if (errorValues != null) {
			for (int i = 0; i < shown.length; i++) {
				String error = shown[i] != null ? errorValues.get(shown[i]) : null;
				if (error != null) {
					shown[i] = shown[i] + " (" + error + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return shown;
	}
}
