/*
 * Replaces the dialog of a button cell editor with two buttons, "-" and "+". Pressing one returns
 * the current value, read as a decimal integer, decreased or increased by one. createButtons must
 * run before the enable setters or openDialogBox, because they read the button array it fills.
 */
package com.lorridor.ui.inspector.views.editors;

import com.lorridor.derivative.swt.DialogCellEditorAdvanced;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PlusMinusEditor extends DialogCellEditorAdvanced 
{
    private Button[] btns;

    protected Button[] createButtons(Composite parent) 
    {
        // Index 0 is minus and index 1 is plus; openDialogBox depends on this order.
        btns = new Button[2];
    	btns[0] = new Button(parent, SWT.DOWN);
    	btns[0].setText("-");
    	btns[1] = new Button(parent, SWT.DOWN);
    	btns[1].setText("+");
    	return btns;
	}
	
    public void setMinusEnable(boolean minusEnable)
    {
        btns[0].setEnabled(minusEnable);
    }

    public void setPlusEnable(boolean plusEnable)
    {
        btns[1].setEnabled(plusEnable);
    }

    public PlusMinusEditor(Composite parent) 
    {
        super(parent);
    }	
    
	/**
	 * Left empty so the parent does not move focus.
	 */
	protected void doSetFocus()
	{
		// this method is here to just stop the parent from setting the focus
	}
	
	@Override
	protected void focusLost() 
	{
		super.focusLost();
	}
	
    protected Object openDialogBox(Control cellEditorWindow, Button button) 
    {
	    Object value;
	    
	    value = getValue();
	    // A null or empty value counts as "0", so "+" on an empty cell gives "1".
	    if ((value == null) || "".equals(value))
	    {
	        value = "0";
	    }	
        // Any button other than plus decrements. Text that is not an integer makes parseInt throw
        // NumberFormatException.
        if (btns[1].equals(button))
	    {
		    value = String.valueOf(Integer.parseInt((String)value) + 1);
	    }
	    else
	    {
	        value = String.valueOf(Integer.parseInt((String)value) - 1);
	    }
	    return value;
    }
}
