/*
 * Extends a text property editor with an optional "Automatic" check box, shown only when the
 * property's model allows automatic assignment. While the box is checked, the text field is
 * disabled, a mismatch between the box and the model's automatic flag also counts as dirty, and
 * apply sends the automatic marker value instead of the text.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.core.items.CommonStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A text editor for numeric values, optionally with an "Automatic"
 * check box.
 * 
 * 
 */
public class NumberPropertyEditor extends TextPropertyEditor {

	/**
	 * Stays null when the model cannot be automatic; each override checks for null and then falls
	 * back to the inherited text-only behavior.
	 */
	private Button btnAutomatic;

	@Override
	protected void addExtraControls(Composite parent) {
		super.addExtraControls(parent);
		if (getProperty().isPropertyModelAutomaticValueAssignable()) {
			btnAutomatic = new Button(parent, SWT.CHECK);
			btnAutomatic.setText("Automatic"); //$NON-NLS-1$
			btnAutomatic.setSelection(getProperty().isPropertyModelIsAutomatic());
			btnAutomatic.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// if it's checked, disable the editor otherwise enable it
					fText.setEnabled(!btnAutomatic.getSelection());
					// The text is replaced only when the model itself is automatic: unchecking
					// puts "0" in the field, and checking shows the property's current value.
					if (!btnAutomatic.getSelection()) {
						if (getProperty().isPropertyModelIsAutomatic()) {
							fText.setText("0");
						}
					} else {
						if (getProperty().isPropertyModelIsAutomatic()) {
							fText.setText(getProperty().getValue().toString());
						}
					}
					updateDirty();
				}
			});

		}
	}

	@Override
	protected void updateDirty() {
		
		if (btnAutomatic != null) {
			boolean dirty = !fText.getText().equals(getProperty().getValue())
				|| (btnAutomatic.getSelection() ^ getProperty().isPropertyModelIsAutomatic());
			getfDirtyListener().markDirty(dirty);	
		} else {
			super.updateDirty();
		}
	}

	@Override
	public void apply() {
		if (btnAutomatic != null && btnAutomatic.getSelection()) {
			applyValue(CommonStrings.AUTOMATIC_ITEM_VALUE);
		} else {
			super.apply();
		}
	}

	@Override
	public void restore() {
		if (btnAutomatic != null) {
			
			btnAutomatic.setSelection(getProperty().isPropertyModelIsAutomatic());
			fText.setEnabled(!getProperty().isPropertyModelIsAutomatic());
		}
		refresh();
	}

}
