/*
 * Shows a property's value, converted with toString, in a text field beside a "..." button that
 * opens the given modal editor in a GraphicalPropertyEditorDialog. createControl only makes an
 * empty two-column composite, and setInput fills it, rebuilding its contents on each call. Typed
 * text is stored on Enter or apply, and the dirty flag tracks whether the text differs from the
 * last loaded value. After the dialog closes, the field is reloaded from the property.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor;
import com.lorridor.ui.inspector.ui.GraphicalPropertyEditorDialog;
import com.lorridor.ui.inspector.ui.IInspectorGraphicalPropertyEditorModal;
import com.lorridor.ui.inspector.ui.IInspectorPropertyApplyRestore;
import com.lorridor.ui.inspector.ui.IInspectorPropertyDirtyListener;
import com.lorridor.ui.inspector.ui.PropertyModificationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * This property displays a text box, where the user can type, and a button, where the user can click to open a dialog.
 * It can be considered as a full modal editor, the difference is that the dialog is opened from the property view itself.
 *
 */
public class InPlaceDlgLauncherPropertyEditor extends AbstractGraphicalPropertyEditor implements IInspectorPropertyApplyRestore {

	private Text fText;
	private Composite fComp;
	private IInspectorPropertyDirtyListener fDirtyListener;
	private String fBaseValue;
	private IInspectorGraphicalPropertyEditorModal fEditor;


	public InPlaceDlgLauncherPropertyEditor(IInspectorGraphicalPropertyEditorModal editor) {
		fEditor = editor;
	}

	@Override
	public Control createControl(Composite parent) {
		super.createControl(parent);
		fComp = new Composite(parent, SWT.NONE);
		fComp.setLayout(new GridLayout(2, false));
		return fComp;
	}

	@Override
	public void setInput(IPropertyView property) {
		super.setInput(property);

		// The base value is what restore goes back to and what the dirty check compares against.
		fBaseValue = property.getValue().toString();

		// Old children are removed so that repeated calls do not stack text fields and buttons in
		// the composite.
		for (Control child:fComp.getChildren()) {
			child.dispose();
		}

		if (fText!=null) {
			fText.dispose();
			fText = null;
		}

		int flags = SWT.BORDER;
		// A read-only property gets a non-editable field and no button.
		if (property.isReadOnly())
			flags |= SWT.READ_ONLY;

		fText = new Text(fComp, flags);
		fText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		fText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateDirty();
			}
		});
		
		fText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Enter commits the typed text at once, without waiting for an outside apply.
				if (e.keyCode==SWT.CR) {
					apply();
				}
			};
		});
		
		// The text is set after the modify listener is attached, so the dirty listener is told
		// right away that the fresh value is clean.
		fText.setText(fBaseValue);

		if (!property.isReadOnly()) {
			Button button = new Button(fComp, SWT.PUSH);
			button.setText("..."); //$NON-NLS-1$
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					PropertyModificationListener.IRefreshable refreshable = new PropertyModificationListener.IRefreshable() {
						@Override
						public void refresh(Object element) {
							InPlaceDlgLauncherPropertyEditor.this.refresh();
						}
					};
					// The listener is set up before the dialog opens. Once open returns, it is
					// asked for a final refresh, which reloads the text through this editor's
					// refresh.
					PropertyModificationListener listener = new PropertyModificationListener(refreshable, getProperty());

					GraphicalPropertyEditorDialog dialog = new GraphicalPropertyEditorDialog(fComp.getShell(), fEditor, getProperty());
					dialog.open();
					listener.scheduleFinalRefresh(1000);
				}
			});
		}
	}

	@Override
	public void apply() {
		applyValue(fText.getText());
	}

	@Override
	public void restore() {
		fText.setText(fBaseValue);
		updateDirty();
	}

	@Override
	public void init(IInspectorPropertyDirtyListener listener) {
		fDirtyListener = listener;
	}

	private void updateDirty() {
		fDirtyListener.markDirty(!fText.getText().equals(fBaseValue));
	}

	@Override
	public void refresh() {
		// Does nothing after the field is disposed or before any input is set.
		if (!fText.isDisposed()) {
			IPropertyView property = getProperty();
			if (property!=null) {
				fBaseValue = property.getValue().toString();
				fText.setText(fBaseValue);
				updateDirty();
			}
		}
	}


}
