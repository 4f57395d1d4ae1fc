/*
 * An editor for the inspector's modal dialog that edits a property's value as text, using a
 * drop-down of C type names into which any other text can also be typed. createControl builds the
 * label and the combo. setInput stores the property through the superclass, and refresh then
 * copies its value into the combo. Each text change tells the listener given to init whether the
 * text now differs from the stored value. apply writes the trimmed text back and clears the dirty
 * mark, and restore reloads the stored value.
 */
package com.lorridor.example.contributor;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor;
import com.lorridor.ui.inspector.ui.IInspectorGraphicalPropertyEditorModal;
import com.lorridor.ui.inspector.ui.IInspectorPropertyDirtyListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Example modal property editor: picks a C data type for a text property from a combo (any other
 * type name may be typed).
 */
public class CTypeEditor extends AbstractGraphicalPropertyEditor implements IInspectorGraphicalPropertyEditorModal {

	/**
	 * These are only the choices offered in the drop-down. The DROP_DOWN style keeps the combo
	 * editable, so the value is not limited to them.
	 */
	private static final String[] TYPES = { "uint8_t", "uint16_t", "uint32_t", "int8_t", "int16_t", "int32_t", "char", "float" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private Combo fCombo;
	private IInspectorPropertyDirtyListener fDirtyListener;

	@Override
	public Control createControl(Composite parent) {
		// The superclass setup runs first, but the control it returns is not used. The inspector
		// gets the panel built below.
		super.createControl(parent);
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		new Label(panel, SWT.NONE).setText("C data type:"); //$NON-NLS-1$
		fCombo = new Combo(panel, SWT.DROP_DOWN);
		fCombo.setItems(TYPES);
		fCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The check compares the untrimmed text with String.valueOf of the value. For example,
		// "uint8_t " still counts as dirty against "uint8_t", even though apply would store the
		// same trimmed text.
		fCombo.addModifyListener(e -> {
			if (fDirtyListener != null && getProperty() != null)
				fDirtyListener.markDirty(!fCombo.getText().equals(String.valueOf(getProperty().getValue())));
		});
		return panel;
	}

	@Override
	public void setInput(IPropertyView property) {
		super.setInput(property);
		refresh();
	}

	@Override
	public void refresh() {
		// The combo may not exist yet, or may be disposed, when setInput is called. A null value
		// is shown as the text "null".
		if (fCombo != null && !fCombo.isDisposed() && getProperty() != null)
			fCombo.setText(String.valueOf(getProperty().getValue()));
	}

	@Override
	public void init(IInspectorPropertyDirtyListener whoToNotifyDirty) {
		fDirtyListener = whoToNotifyDirty;
	}

	@Override
	public void apply() {
		// This needs createControl to have run first, because fCombo is dereferenced without a
		// check.
		applyValue(fCombo.getText().trim());
		if (fDirtyListener != null)
			fDirtyListener.markDirty(false);
	}

	@Override
	public void restore() {
		refresh();
	}
}
