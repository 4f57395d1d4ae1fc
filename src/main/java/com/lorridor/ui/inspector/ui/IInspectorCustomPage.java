package com.lorridor.ui.inspector.ui;

import com.lorridor.core.IComponent;
import com.lorridor.utils.NonNull;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Extra inspector page; showFor decides whether the page is shown for a component.
 */
public interface IInspectorCustomPage  {

    String getName();

    
	Control createControl(Composite parent);
	
	/**
	 * Called with a non-null component; returns whether this page applies to it.
	 */
	boolean showFor(@NonNull IComponent component);
	
	void setInput(IComponent input);
	
	/**
	 * Returns errors in the current page status.
	 * In this method it is possible to check whether all entered data are valid for
	 * migration. 
	 *
	 * @return error status for the fields in the custom page, or <code>null</code> for valid data
	 */
	IStatus getStatus();
	
	void dispose();
	
}
