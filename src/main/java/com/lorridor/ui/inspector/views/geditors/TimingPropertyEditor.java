/*
 * Extends the text editor with a button below the field that opens a TimingDialog for the same
 * property. It relies on the parent calling addExtraControls after the text field is created, so
 * the button is rebuilt on each setInput.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.views.editors.ICellEditorDoSetValue;
import com.lorridor.ui.inspector.views.editors.TimingDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TimingPropertyEditor extends TextPropertyEditor {
    private Button btnDialog;

    @Override
    protected void addExtraControls(final Composite parent) {
        super.addExtraControls(parent);
        btnDialog = new Button(parent, SWT.PUSH);
        btnDialog.setText("Advanced settings..."); //$NON-NLS-1$ 
        // TODO translatable string...
        btnDialog.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The dialog is parented to the shell that holds the button.
                final Shell shell = btnDialog.getShell();
                final TimingDialog dlg = new TimingDialog(shell);
                dlg.setPropertyElement(getProperty());
                // The callback given to the dialog does nothing, so any value the dialog hands
                // back is not written into this editor's text field.
                dlg.setCellEditor(new ICellEditorDoSetValue() {

                    public void externDoSetValue(final Object object) {
                    }
                });
                // The dialog's return code is not examined.
                dlg.open();
            }
        });
    }
}
