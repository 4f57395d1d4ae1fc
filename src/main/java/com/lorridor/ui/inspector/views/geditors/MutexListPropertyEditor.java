package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.core.Comp;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.SharedPEImages;
import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.InspectorActivator;
import com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.text.UtilsText;

import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * The Control is  a group of Radio Buttons that allow for selection an item from a list of possible values.
 * The list of values specific for this editor is:
 * Possible values of the property + optional "Custom value" with a text edit.
 * The value of the property should always match one of these possible values, otherwise it is an error.
 * 
 */
public class MutexListPropertyEditor extends AbstractGraphicalPropertyEditor {

	/**
	 *  If a RadioButton has a String value associated item, it is stored as an index,
	 *  using this key in the button's data; 
	 */
	@NonNull
	protected final static String DATA_ENUM_INDEX = "ENUM_INDEX";
	/**
	 *  If a RadioButton has a String value associated item, it is stored using this key in the button's data; 
	 */
	@NonNull
	protected final static String DATA_ENUM_VALUE = "ENUM_VALUE";
	/**
	 * An index which represents absence of selection
	 */
	@NonNull
	private final static Object MINUS_ONE = new Integer(-1);
	
	/**
	 * main edit control
	 */
	private Composite fComp;
	/**
	 * parent to buttons. Possible to generate overriding
	 * {@link #createRadioButtons(Composite, IPropertyView)}
	 */
	protected Composite fButtonComp;
	/**
	 * Holds listener that should be attached to radio buttons when they are craeted
	 */
	protected SelectionListener radioButtonListener;
	
	/**
	 * Creates the control that will be used to modifying the property's values. Bu default,
	 * it is just a controler for the buttons, but we sub-implementators may add extra (text-edit)
	 * controls here
	 * 
	 */ 
	public Control createControl(Composite parent) {
		
		super.createControl(parent);		
		
		fComp = new Composite(parent, SWT.NONE);
		
		fComp.setLayout(new FillLayout());		
		
		 if(parent.getLayout() instanceof GridLayout) {
			 fComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		 }
		
		return fComp;
	}

	/**
	 * Implemented from {@link IInspectorPropertyEditor}.
	 * Override this to create your controls, but call this
	 * super class method first.
	 * 
	 * Recreates controls
	 */
	public void setInput(IPropertyView property) {
		
		super.setInput(property);	
		
		// Dispose the previous children first, so a repeated setInput rebuilds the editor instead
		// of adding a second scroll area beside the old one.
		for (Control child : fComp.getChildren()) {
			child.dispose();
		}
		
		ScrolledComposite scrollComposite = new ScrolledComposite(fComp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrollComposite.setExpandVertical(true);
		scrollComposite.setExpandHorizontal(true);
		
		
		fButtonComp = new Composite(scrollComposite, SWT.NONE);
		RowLayout buttonLayout = new RowLayout(SWT.VERTICAL);
		buttonLayout.wrap = true;		
		fButtonComp.setLayout(buttonLayout);
		
		scrollComposite.setContent(fButtonComp);
		
		scrollComposite.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				
				// Recompute the minimum size on every resize. Once the button list no longer fits,
				// the scrolled composite then shows scroll bars instead of squeezing the buttons.
				scrollComposite.setMinSize(fButtonComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				fButtonComp.layout();
					
			}			
			
		});
		
		// This listener must exist before createRadioButtons runs, because each generated button
		// gets this same instance. Subclass rows reuse it instead of registering their own.
		radioButtonListener = new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// this listener is add to all radio buttons
				if(e.getSource() instanceof Button) {
					Button button = (Button) e.getSource();
					// SWT fires selection on both the radio losing and the radio gaining the
					// selection, so only the newly selected one applies a value.
					if(button.getSelection()) {		
						
							// A button's string value wins. The stored index is applied only for
							// buttons that have no value.
							Object textValue = button.getData(DATA_ENUM_VALUE);
							if (textValue != null) {
								applyValue(textValue);
							} else {
								applyValue(button.getData(DATA_ENUM_INDEX));
							}
					}
				}
				
			}
			
		};
		
		Object value = property.getValue();
		
		// Any value that is not a String leaves the editor with an empty scroll area and no
		// buttons.
		if (!(value instanceof String)) {
			assert false : "unexpected value type for this editor. Should be string; is :" + (value == null ? null : value.getClass());
			return;
		}	


		Object owner = property.getOwner();
		// Project stays null unless the owner is a Comp, and then the frozen-code-generation check
		// below is skipped.
		IPEProject project = null;
		if (owner instanceof Comp) {
			project = ((Comp)owner).getProject();
		}
		
		createRadioButtons(fButtonComp, property);
		
		if (property.isAbleOverrideValue()) { // addCustomField
			// the button and text-edit is in it's own composite, because text-edit needs just one row,
			// but button has to span multiple lines 
			final Button button = new Button(fButtonComp, SWT.RADIO);
			Composite panelCustom = new Composite(fButtonComp,SWT.NONE);
			RowLayout layout = new RowLayout(SWT.HORIZONTAL);
			panelCustom.setLayout(layout);
			layout.marginLeft = 16;
			button.setText(Messages.MutexListPropertyEditor_ButtonCustomBitField);	
			button.setToolTipText(Messages.MutexListPropertyEditor_ButtonCustomBitFieldTooltip);
			// The -1 index marks the custom button. refresh() never changes its enabled state, so
			// the state set below here stays in effect.
			button.setData(DATA_ENUM_INDEX,MINUS_ONE); // expecting null or a positive integer, so using a -1 flag
			
			final Text textCustomValue = new Text(panelCustom, SWT.BORDER);
			
			// Extra value 0 holds the current custom text. A non-empty one selects the custom
			// button on open.
			String custValue = (String)property.getExtraValue(0);
			if (!UtilsText.isEmpty(custValue)) {
				textCustomValue.setText(custValue);
				button.setSelection(true);				
			}
			
			button.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					// Deselection, when another option is picked, fires here too and applies nothing.
					if (!button.getSelection())
						return;
					// The property receives the prefixed text. The field is then reloaded from
					// extra value 0, so it shows what the property kept, or empty for null.
					property.setValue("CustomValue:"+textCustomValue.getText());
					// sync back to ui the new value
					 String newVal = (String)property.getExtraValue(0);
					 textCustomValue.setText(newVal==null?"":newVal);
					
				}
			});
			
			final Button applyButton = new Button(panelCustom, SWT.PUSH);
			applyButton.setText(Messages.MutexListPropertyEditor_ButtonApply);
			
			applyButton.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
							
					property.setValue("CustomValue:"+textCustomValue.getText());
					// sync back to ui the new value
					 String newVal = (String)property.getExtraValue(0);
					 textCustomValue.setText(newVal==null?"":newVal);
					 // Unlike the radio button, Apply also refreshes, so the radio selection
					 // follows the newly applied value.
					 MutexListPropertyEditor.this.refresh();				
					
				}
			});
			
			// Locking disables both buttons and makes the text read-only. The text stays enabled
			// so it can still be selected.
			if(property.isReadOnlyBeforeReqValue() 
					||property.isDisabled()
					|| (project != null && project.isCodeGenerationFrozen())) {
				
				button.setEnabled(false);
				applyButton.setEnabled(false);
				textCustomValue.setEditable(false);
				
			}

		}
		
		fComp.layout(true);
		
	}
	
	/**
	 * Creates specific radio buttons that will be used to enter values. The default behavior is
	 * to create radio buttons for all possible values, between the header and the tail.
	 * Subclasses may add other controls or override this to call the inherited after their own creation
	 * of controls
	 */
	protected void createRadioButtons(Composite buttonsParent, IPropertyView property) {
	
		boolean found = false;
		
		Object propertyValue = property.getValue();
		
		createRadioButtonsHeader(buttonsParent, property);
		
		String[] possiblevalues = property.getAllPossibleValues();
		Hashtable<String, String> errorValues = property.getErrorValues();
		// A button is preselected only when its position in the possible-values array equals the
		// property's value index.
		int propertyIndex = property.getValueIndex();
		for (int idx = 0; idx < possiblevalues.length; idx++) {
			
			String possibleVal = possiblevalues[idx];
		
			Button button = createRadioButton(buttonsParent, idx);
			button.setData(DATA_ENUM_VALUE, possibleVal);
			button.setText(possibleVal);	
			
			// The key is the displayed value string. A null or empty table means no button gets an
			// error icon.
			if(errorValues != null && !errorValues.isEmpty()){
				boolean hasError = errorValues.containsKey(possibleVal);
				
				if(hasError){
					button.setImage(SharedPEImages.getPEImage("error.gif"));
				}
			}
		
			if (idx==propertyIndex) {
				button.setSelection(true);
				found = true;
			}
			
			if(property.isReadOnly()) {
				button.setEnabled(false);
			}
			
			button.addSelectionListener(radioButtonListener);
			
			// The row hook runs after the shared listener is attached, so added controls sit right
			// after their button.
			createRadioButtonsRow(button, buttonsParent, property, idx);
			
			
		}
		
		createRadioButtonsTail(buttonsParent, property);
		
		// Buttons are still created. The mismatch is only logged, for example when the current
		// value is not one of the possible values.
		if ( !found ) {			
			InspectorActivator.logAppend(IStatus.ERROR, "Property value is unexpected: " + propertyValue);
		}
			
			
		
	}
	/**
	 * Creates a radio button and stores its index in the button's data. 
	 * @param buttonsParent
	 * @param idx
	 */
	protected Button createRadioButton(Composite buttonsParent, int idx) {
		final Button button = new Button(buttonsParent, SWT.RADIO);
		button.setData(DATA_ENUM_INDEX, new Integer(idx));
		return button;
	}
	/**
	 * Template method. Sub classes may override it and add their own GUI elements
	 * to a row that belongs to this button. But they should NOT register a SelectionListener !!
	 * (utilize  {@link #radioButtonListener}).Thus, the default implementation does nothing.
	 * 
	 * @param button - just created button. Subclasses should NOT register listeners.
	 * @param buttonsParent - composite to add more child-controls, like label+textedit+browse button
	 * @param property
	 * @param idx
	 */
	protected void createRadioButtonsRow(Button button, Composite buttonsParent, IPropertyView property, int idx) {
		
	}

	/**
	 * Template method. Possible to add some header with end-user instructions.
	 * @param buttonsParent
	 * @param property
	 */
	protected void createRadioButtonsHeader(Composite buttonsParent,
												IPropertyView property) {		
	}
	
	/**
	 * Template method. Possible to add some <bold>last</bold> control; for example a text-edit box,
	 * formatted for specific types of data entry. 
	 * @param buttonsParent
	 * @param property
	 */
	protected void createRadioButtonsTail(Composite buttonsParent,
			IPropertyView property) {
		
	}

	
	/**
	 * Implemented from {@link IInspectorPropertyEditor}.
	 * Override this to create your controls, but call this
	 * super class method too.
	 * 
	 */
	public void refresh() {
		
		// refresh can arrive after the editor's controls are gone.
		if (fComp.isDisposed()) {
			return;
		}
		IPropertyView property = getProperty();
		String[] possiblevalues = property.getAllPossibleValues();		
		Hashtable<String, String> errorValues = property.getErrorValues();
		// A missing table counts as empty, so every error icon is cleared.
		if(errorValues == null) {
			errorValues = new Hashtable<String, String>();
		}
		
		boolean doLayout = false;
		
		if (property != null) {
			Integer propIndex = property.getValueIndex();
			property.getValue();
			for (Control child : fButtonComp.getChildren()) {				
				if (child instanceof Button) {
					Button b = (Button)child;
					Object buttonIndexData = b.getData(DATA_ENUM_INDEX);
					Object buttonValueData = b.getData(DATA_ENUM_VALUE);
					
					if (buttonValueData!=null) {
						// Re-derive the index from the button's string against the current list
						// and cache it back. A reordered list then still selects the right button.
						buttonIndexData = new Integer( UtilsText.indexOfString(possiblevalues, (String)buttonValueData));
						b.setData(DATA_ENUM_INDEX,buttonIndexData); // keeping cache		
					}
					if( buttonIndexData != null ) {						
						b.setSelection(buttonIndexData.equals(propIndex));
						boolean hasError = errorValues.containsKey(b.getText());
						
						Image errImage = hasError? SharedPEImages.getPEImage("error.gif"):null;
						// The image is replaced only when icon presence changes. Relayout is
						// requested only in that case.
						if((errImage == null && b.getImage() != null)
								|| (errImage != null && b.getImage() == null)){
							
							b.setImage(errImage);
							doLayout = true;
						}
						
						// The XOR is true only when the enabled state disagrees with read-only.
						// The custom -1 button is excluded.
						if((property.isReadOnly() ^ !b.isEnabled()) && !MINUS_ONE.equals(buttonIndexData)){						
							b.setEnabled(!property.isReadOnly());
						}
					}
				}
			}			
		}	
		
		if(doLayout){
			fComp.layout(true, true);
		}
		
	}

	

	
}
