/*
 * Graphical editor for one property: create its control, bind the property as input, then refresh
 * and finally dispose it.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.ui.inspector.IPropertyView;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IInspectorGraphicalPropertyEditor
{
    Control createControl(Composite parent);
    
	void setInput( final IPropertyView property );

	void refresh();

	void dispose();
}
