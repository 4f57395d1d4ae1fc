/*
 * Opens a TimingDialog from the "..." button of the inherited text-and-button cell editor, giving
 * it the property element and this editor. The dialog's value is returned for the parent to
 * validate and apply. externDoSetValue sets a value directly and ignores null.
 */
package com.lorridor.ui.inspector.views.editors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TimingDlgEditor extends TextCellEditorDlg 
implements ICellEditorDoSetValue
{
	
	private Object communicationElement;
	
	public TimingDlgEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		Shell shell = cellEditorWindow.getShell();
		TimingDialog dlg = new TimingDialog(
				shell);
		dlg.setPropertyElement(communicationElement);
		dlg.setCellEditor(this);
		dlg.open();
		return dlg.getValue();
	}

	public void setPropertyElement(Object elem) {
		this.communicationElement = elem;
	}

	@Override
	public void externDoSetValue(Object value) {
		if (value != null) {
			doSetValue(value);
		}
		
	}
	
	
}
