/*
 * Edits a property as text, with a "..." button that opens a standard dialog for the property and
 * applies the value it returns. setInput rebuilds the field and button from the property and keeps
 * its starting value as the base. Typing recomputes the dirty flag against that base, Enter
 * applies the text, and refresh reloads the base from the property. init must supply the dirty
 * listener before any text change, because updateDirty calls it.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor;
import com.lorridor.ui.inspector.ui.IInspectorPropertyApplyRestore;
import com.lorridor.ui.inspector.ui.IInspectorPropertyDirtyListener;
import com.lorridor.ui.inspector.views.editors.StandardDialogs;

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
 * An editor that is a text control that has a [...] button
 * next to it that opens a standard type of dialog like
 * the Select Directory or Select File dialog.
 * 
 */
public class StdDialogPropertyEditor extends AbstractGraphicalPropertyEditor
		implements IInspectorPropertyApplyRestore {

	private Text fText;
	private Composite fComp;
	private IInspectorPropertyDirtyListener fDirtyListener;
	/**
	 * The property value as text, taken at the last setInput or refresh; any field text that
	 * differs from it marks the editor dirty.
	 */
	private String fBaseValue;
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
		
		assert StandardDialogs.usesStandardDialog(property); 
		
		fBaseValue = property.getValue().toString();
		
		// dump controls
		for (Control child : fComp.getChildren()) {
			child.dispose();
		}	
		if(fText != null) {
			fText.dispose();
			fText = null;
		}
		
		// A read-only property gets a non-editable field and no dialog button.
		int flags = SWT.BORDER;
		if(property.isReadOnly()){
			flags |= SWT.READ_ONLY;
		}
		
		fText = new Text(fComp, flags);
		
		fText.setLayoutData(new GridData(SWT.FILL,
				SWT.DEFAULT,
				true, false ));
		
		fText.addModifyListener(new ModifyListener(){
		
			public void modifyText(ModifyEvent e) {
				updateDirty();
			}});
		
		fText.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e) {
				// on return, try to apply
				if(e.keyCode == SWT.CR) {
					apply();
				}
				
			}});
		
		// The modify listener is attached first, so a non-empty initial text fires updateDirty,
		// which reports clean because the text equals the base.
		fText.setText(fBaseValue);
		
		if(!property.isReadOnly()){
			Button button = new Button(fComp, SWT.PUSH);
			button.setText("..."); //$NON-NLS-1$
			button.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object newValue = StandardDialogs.openStandardDialogFor(fComp.getShell(), getProperty());
					
					// On a null result the field is left untouched and nothing is applied.
					if(newValue != null) {
						fText.setText(newValue.toString());	
						apply();
					}
				}});
		
		}
	}


	public void apply() {
		applyValue(fText.getText());		
	}


	public void restore() {
		refresh();
	}


	public void init(IInspectorPropertyDirtyListener listener) {
		fDirtyListener = listener;
		
	}
	private void updateDirty() {
		fDirtyListener.markDirty(!fText.getText().equals(fBaseValue));
	}
	@Override
	public void refresh() {
		// Returns without doing anything once the field has been disposed.
		if(fText.isDisposed()) {
			return;
		}
		IPropertyView property = getProperty();
		if(property != null ) {		
			fBaseValue = property.getValue().toString();
			fText.setText(fBaseValue);
			updateDirty();
		}
		
	}

		

}
