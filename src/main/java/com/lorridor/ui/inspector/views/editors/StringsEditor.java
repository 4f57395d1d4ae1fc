/*
 * Lets a property-inspector cell edit a list of strings in a modal dialog that shows one string
 * per line. openDialogBox takes the list from the property's extra value, and editDialog builds
 * the dialog and runs its own event loop until the dialog closes. OK hands the edited text to
 * valueChange, which splits it back into an array and stores it on the property.
 * setPropertyElement must be called before the dialog opens, and setReadOnly before editDialog,
 * since both are read there.
 */
package com.lorridor.ui.inspector.views.editors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorStrings;
import com.lorridor.utils.text.UtilsText;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StringsEditor
extends DialogCellEditor {

	/**
	 * current status
	 */
	private String retValue;
	private IPropertyView propertyElement;
	private boolean readOnly;

	
	public StringsEditor(Composite parent) {
		super(parent);
	}

	/** Opens the string list editor dialog for the current property */
	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		// The returned value is the cell's value on entry; the edited list reaches the property
		// through valueChange, not through this return.
		retValue = (String)getValue();
		editDialog(cellEditorWindow, (String[]) propertyElement.getExtraValue(0));
		return retValue;
	}

	public void editDialog(final Control parent, String[] initValues) {
		editDialog(parent, initValues, InspectorStrings.StringsEditor_StringListEditor);
	}
	
	public void editDialog(final Control parent, String[] initValues, String dialogTitle) {
		final Display display = parent.getDisplay();
		final Shell shell = parent.getShell();
		final Shell dialog = new Shell(shell, 
                SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		
		Image[] images = Window.getDefaultImages();
		if (images != null) {
			boolean fail = false;
			for (Image image : images) {
				// Default window icons are applied only when every one is non-null and not
				// disposed; an empty array also passes the check.
				fail |= (image == null) || (image.isDisposed());
			}
			if (!fail) {
				// default icons available and ok. Set them
				dialog.setImages(Window.getDefaultImages());
			}
		}

		
		dialog.setText(dialogTitle);
		dialog.setLayout(new GridLayout(3, true));

		final Text editStrings = new Text(dialog, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP);

		StringBuffer str = new StringBuffer();
		// Each string is followed by the platform line separator, so ["a","b"] shows as the lines
		// "a" and "b" followed by an empty line.
		for (String s :initValues) {
			str.append(s).append(UtilsText.platformEOL);
		}
		editStrings.setText(str.toString());
		editStrings.setSize(400, 200);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		editStrings.setLayoutData(gridData);
		// The grid has three equal columns and the text spans all three, so these two empty
		// composites fill the first two cells of the next row and the buttons land in the
		// right-hand cell.
		new Composite(dialog, SWT.NONE);
		new Composite(dialog, SWT.NONE);
		Composite buttonsPanel = new Composite(dialog, SWT.NONE);
		buttonsPanel.setLayout(new FillLayout());
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		buttonsPanel.setLayoutData(gd);
		Button ok = new Button(buttonsPanel, SWT.PUSH );
		ok.setText(InspectorStrings.StringsEditor_BtnOK);
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				valueChange(editStrings.getText());
				dialog.close();
			}
		});
		if (readOnly) {
			ok.setEnabled(false);
			editStrings.setEditable(false);
		}
		Button cancel = new Button(buttonsPanel, SWT.PUSH);
		cancel.setText(InspectorStrings.StringsEditor_BtnCancel);
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dialog.close();
			}
		});


		dialog.setDefaultButton(ok);

		dialog.setSize(500, 300);
		dialog.open();
		// Blocks the caller until OK, Cancel or the window close disposes the dialog, dispatching
		// events in the meantime.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	protected void valueChange(String text) {
		// Empty text gives an empty array. Otherwise String.split drops trailing empty pieces, so
		// the separator written after the last string in editDialog adds no empty entry.
		if ("".equals(text)) {
			propertyElement.setExtraValue(new String[0]);
		}
		else {
			propertyElement.setExtraValue(text.split(UtilsText.platformEOL));
		}
	}

	public void setPropertyElement(IPropertyView element) {
		this.propertyElement = element;
	}

	public IPropertyView getPropertyElement() {
		return propertyElement;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
