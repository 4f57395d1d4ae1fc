package com.lorridor.ui.editors;

import java.util.Hashtable;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo box cell editor whose list marks the error values: an item with an error message is listed as
 * "item (message)", and while it is selected the message is the combo's tooltip. Error items can still be selected.
 * The value of the editor is the zero-based index of the selected item (an {@link Integer}), as in
 * {@link ComboBoxCellEditor}; the list shows up to {@link #VISIBLE_ITEM_COUNT} rows.
 */
public class ComboBoxCellEditorAdvanced extends ComboBoxCellEditor {

	/** Number of rows the drop-down list shows without scrolling. */
	public static final int VISIBLE_ITEM_COUNT = 12;

	/** Error message of each item by index, {@code null} where the item has none. */
	private String[] itemErrors;

	/**
	 * @param parent the parent control
	 * @param items the values shown
	 * @param errorValues error message by value, for the values that are in error; may be {@code null}
	 * @param style style bits of the combo ({@code SWT.READ_ONLY}...)
	 */
	public ComboBoxCellEditorAdvanced(Composite parent, String[] items, Hashtable<String, String> errorValues,
			int style) {
		super(parent, markErrors(items, errorValues), style);
		itemErrors = new String[items.length];
		if (errorValues != null) {
			for (int i = 0; i < items.length; i++) {
				itemErrors[i] = items[i] != null ? errorValues.get(items[i]) : null;
			}
		}
		final CCombo combo = (CCombo) getControl();
		combo.setVisibleItemCount(VISIBLE_ITEM_COUNT);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateToolTip();
			}
		});
	}

	@Override
	protected void doSetValue(Object value) {
		super.doSetValue(value);
		updateToolTip();
	}

	/** Shows the error message of the selected item as the combo's tooltip. */
	private void updateToolTip() {
		CCombo combo = (CCombo) getControl();
		if (combo == null || combo.isDisposed() || itemErrors == null) {
			return;
		}
		int index = combo.getSelectionIndex();
		combo.setToolTipText(index >= 0 && index < itemErrors.length ? itemErrors[index] : null);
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
