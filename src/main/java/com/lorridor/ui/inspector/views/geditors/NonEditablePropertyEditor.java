package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.ui.IInspectorGraphicalPropertyEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A Sample of a non-editable property editor.
 * 
 * 
 */
public class NonEditablePropertyEditor implements
		IInspectorGraphicalPropertyEditor {

	private Composite fComp;
	private IPropertyView fProperty;
	private Label fLabel;

	/**
	 * Implemented from {@link IInspectorPropertyEditor}.Just returns a
	 * composite.
	 * 
	 */
	public Control createControl(Composite parent) {

		// FillLayout lets the single label fill the whole editor area.
		fComp = new Composite(parent, SWT.NONE);

		fComp.setLayout(new FillLayout());

		return fComp;
	}

	/**
	 * Implemented from {@link IInspectorPropertyEditor}. Does nothing - there
	 * is nothing to refresh here.
	 */
	public void refresh() {
	}

	/**
	 * Implemented from {@link IInspectorPropertyEditor}. Auto-sets the label
	 * telling the property is not editable.
	 */
	public void setInput(IPropertyView property) {
		fProperty = property;
		// Dispose the earlier label so repeated setInput calls show exactly one label.
		if (fLabel != null) {
			fLabel.dispose();
		}

		// The text is fixed. The property is stored but never shown.
		fLabel = new Label(fComp, SWT.NONE);
		fLabel.setText("This property is not editable");
	}

	public void dispose() {
		// does nothing
	}

}
