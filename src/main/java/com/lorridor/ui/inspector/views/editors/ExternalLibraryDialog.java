package com.lorridor.ui.inspector.views.editors;

import com.lorridor.ui.inspector.IPropertyView;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ExternalLibraryDialog extends DialogCellEditor 
{
    
    public ExternalLibraryDialog(Composite parent) 
    {
		super(parent);
	}


    protected Object openDialogBox(Control cellEditorWindow) 
    {
        Thread t;

        // The work runs on a separate thread, so this returns at once with the unchanged current
        // value.
        t = new Thread(new Runnable() 
        {
			@Override
            public void run() 
            {
		        // With no property set through setPropertyElement, the thread does nothing.
		        if (editedProperty != null) 
		        {
			        editedProperty.setExtraValue(editedProperty.getValue());
		        }
            }
        }, "Processor Expert Open Dialog Box");
        t.start();
        return getValue();
    }
    
    /*
     * Pointer to the IPropertyView interface of the edited property. This is to make it possible to store some
     * custom value in the property
     */
    private IPropertyView editedProperty;

    /**
     * Sets the edited property element.
     * 
     */
	public void setPropertyElement(Object element)
	{
		// Any element that is not an IPropertyView throws ClassCastException here.
		editedProperty = (IPropertyView)element;
	}
}
