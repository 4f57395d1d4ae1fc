package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.ui.inspector.IPropertyView;
import com.lorridor.ui.inspector.ui.AbstractGraphicalPropertyEditor;
import com.lorridor.ui.inspector.ui.IInspectorPropertyApplyRestore;
import com.lorridor.ui.inspector.ui.IInspectorPropertyDirtyListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * An editor implementation that is more or less a text entry on a dialog with
 * plus and minus buttons 
 * for increasing and decreasing the count of the property (integer)
 * 
 * 
 */
public class PlusMinusEditor extends AbstractGraphicalPropertyEditor
		implements IInspectorPropertyApplyRestore {

	private Composite fComp;
	private IInspectorPropertyDirtyListener fDirtyListener;
	private int fBaseCount;
	private Text fText;
	private Button fMinusButton;
	private Button fPlusButton;

	public Control createControl(Composite parent) {
		
		super.createControl(parent);		
		
		fComp = new Composite(parent, SWT.NONE);
		
		// The four columns are label, count text, plus and minus.
		fComp.setLayout(new GridLayout(4, false));	
		
		Label countLabel = new Label(fComp, SWT.NONE);
		countLabel.setText(Messages.PlusMinusEditor_Count);
			
		fText = new Text(fComp, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, false, false);
		// make the gridData have a size hint of 4 average character widths
		GC gc = new GC(fText);
		int avgCharWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();
		// The hint covers four average characters plus the text trim. For example, a width of 7
		// gives computeSize(28, ...).
		gridData.widthHint = fText.computeSize(4 * avgCharWidth, SWT.DEFAULT).x;
		fText.setLayoutData(gridData);
		fText.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				updateDirty();
			}});
		fText.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == SWT.CR) {
					// Enter applies only counts of 1 or more. Text that does not parse counts as 0
					// and is ignored.
					if (textWidgetToCount() >= 1) apply();
				}
				
			}});		
		
		fPlusButton = new Button(fComp, SWT.PUSH);
		fPlusButton.setText("+");
		fPlusButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		fPlusButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Plus and minus step from the last applied count, not from the text, so an
				// unapplied edit is discarded.
				fText.setText(Integer.toString(fBaseCount + 1));
				apply();
			}});
		
		fMinusButton = new Button(fComp, SWT.PUSH);
		fMinusButton.setText(" - ");
		fMinusButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		fMinusButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				assert fBaseCount > 1 : "the minus button should be getting disabled when the count reaches one";
				fText.setText(Integer.toString(fBaseCount - 1));
				apply();
			}});
							
		return fComp;
	}
	/**
	 * Updates the dirty flag based on the count entered in the text field.
	 * It is dirty only if the count is at least 1 and differs from the base count.
	 */
	private void updateDirty() {	
		int count = 0;
		try {
			// Integer.decode also accepts hex and octal, so "0x10" counts as 16 and "010" as 8.
			count = Integer.decode(fText.getText());
		} catch (NumberFormatException e){
			// Text that does not parse never marks the editor dirty.
			fDirtyListener.markDirty(false);
			return;
		}
		
		fDirtyListener.markDirty(count >= 1 && fBaseCount != count);
	}
	/**
	 * Implemented from {@link IInspectorPropertyEditor}.
	 * Override this to create your controls, but call this
	 * super class method first. 
	 */
	public void setInput(IPropertyView property) {
		// be sure to call this to cache the property , etc
		super.setInput(property);
		
		// init must have run before this point. setText fires the modify listener, which calls
		// fDirtyListener.
		fText.setText(getProperty().getValue().toString());
		fBaseCount = textWidgetToCount();
		// Minus is disabled at 1, so the buttons cannot take the count below 1.
		fMinusButton.setEnabled(fBaseCount > 1);
		updateDirty();
		
	}
	public void apply() {
		
		// The text is applied as is. Both buttons stay disabled until refresh re-enables them from
		// the new value.
		fPlusButton.setEnabled(false);
		fMinusButton.setEnabled(false);
		fDirtyListener.markDirty(false);
		applyValue(fText.getText());
		
	}
	public void init(IInspectorPropertyDirtyListener listener) {
		fDirtyListener = listener;
		
	}
	public void restore() {
		refresh();
	}
	private int textWidgetToCount () {
		try {
			return Integer.decode(fText.getText());
		} catch(NumberFormatException e){
			return 0;
		}
		
	}
	private int propertyToCount() {
		try {
			return Integer.decode(getProperty().getValue().toString());
		} catch(NumberFormatException e){
			return 0;
		}
	}
	/**
	 * Implemented from {@link IInspectorPropertyEditor}.
	 * Override this to create your controls, but call this
	 * super class method if needed.
	 */
	public void refresh() {
		if(fComp.isDisposed() || getProperty() == null) {
			return;
		}
		
		fBaseCount = propertyToCount();
		// The text is rewritten in decimal, so "0x10" shows as "16" after a refresh.
		fText.setText(Integer.toString(fBaseCount));
		fPlusButton.setEnabled(true);
		fMinusButton.setEnabled(fBaseCount > 1);		
		updateDirty();		
	}
	
}
