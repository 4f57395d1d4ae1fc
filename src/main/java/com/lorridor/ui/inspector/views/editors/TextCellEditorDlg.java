/*
 * Extends the text cell editor with a "..." button that opens a dialog supplied by subclasses
 * through openDialogBox. createControl puts the text field and the button in one composite. The
 * button runs the dialog's result through validation into the cell and applies it. focusLost
 * defers closing the editor, so a click on the button does not end the edit.
 */
package com.lorridor.ui.inspector.views.editors;

import com.lorridor.ui.progress.UIJobHelper;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A text cell editor with dialog button
 */
public class TextCellEditorDlg extends TextCellEditor {

    Composite editor;
    private Button button;
    private Display fDisplay;

    public TextCellEditorDlg(Composite parent) {
        super(parent);
    }

    /**
     * Creates the text cell editor panel with dialog button
     */
    @Override
    protected Control createControl(Composite parent) {
        fDisplay = parent.getDisplay();
        Font font = parent.getFont();
        Color bg = parent.getBackground();

        editor = new Composite(parent, getStyle());
        editor.setFont(font);
        editor.setBackground(bg);
        // The superclass builds the text field inside the composite, so text exists from here on
        // and shares the composite with the button.
        super.createControl(editor);

        text.setBackground(parent.getBackground());
        text.setText(""); //$NON-NLS-1$

        button = new Button(editor, SWT.PUSH);
        button.setText("..."); //$NON-NLS-1$

        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                Object newValue = openDialogBox(editor);
                // A null result, which the base openDialogBox always returns, counts as a cancel
                // and changes nothing.
                if (newValue != null) {
                    boolean newValidState = isCorrect(newValue);
                    if (newValidState) {
                        markDirty();
                        doSetValue(newValue);
                    } else {
                        // try to insert the current value into the error message.
                        setErrorMessage(MessageFormat.format(
                                getErrorMessage(), newValue.toString()));
                    }
                    // Fired for both valid and invalid results; an invalid one leaves the previous
                    // value in place and carries the formatted error message.
                    fireApplyEditorValue();
                }
            }
        });
        editor.setLayout(new DialogCellLayout(text, button));
        return editor;

    }

    /** Override this method for writing look of dialog box or editor */
    protected Object openDialogBox(Control cellEditorWindow) {
        return null;
    }

    @Override
    protected boolean dependsOnExternalFocusListener() {
        return super.dependsOnExternalFocusListener();
    }

    /**
     * Applies the value and deactivates the editor later, unless the focus moved to the dialog button.
     */
    @Override
    protected void focusLost() {
        if (isActivated()) {
            {
                // The check runs later on fDisplay, once focus has settled. If the button now owns
                // focus, the editor stays active so the button's dialog can set the value.
                // Activation is checked again because the editor may have been deactivated in the
                // meantime.
                UIJobHelper.runUIJobSystem(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivated()) {
                            if (Display.getCurrent().getFocusControl() != button) {
                                fireApplyEditorValue();
                                deactivate();
                            }
                        }
                    }
                }, fDisplay);
            }
        }
    }
}
