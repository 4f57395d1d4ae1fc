/*
 * Named view attached to a component inspector that decides per component whether to show, builds
 * its control, takes a component as input and is told of updates.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.core.IComponent;
import com.lorridor.ui.inspector.IComponentInspector;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IInspectorStructureView {
    
    String getName();
    
    void setInspectorView(IComponentInspector inspector);

    Control createControl(Composite parent);

    boolean showFor(IComponent component);

    void setInput(IComponent input);

    void dispose();

    void componentUpdated();


}
