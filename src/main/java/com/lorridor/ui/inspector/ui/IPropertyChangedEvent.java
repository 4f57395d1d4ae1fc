package com.lorridor.ui.inspector.ui;

import com.lorridor.ui.inspector.IPropertyView;

import org.eclipse.jface.viewers.CellEditor;

/**
 * Callback interface what to do when property of the inspector is changed 
 *
 */
public interface IPropertyChangedEvent {
    
    /**
     * Before  property has been changed   
     */
    void propertyBeforeChange(IPropertyView property);

    /**
     * When property has been changed 
     */
    void propertyChanged(IPropertyView property);

    /**
     * When editing property has started (before showing the cellEditor window) 
     */
    void editingStarted(IPropertyView property, CellEditor cellEditor);

    /**
     * When editing property has ended (eg. closing window, restoring/reseting the value 
     */
    void editingEnded(IPropertyView property, CellEditor cellEditor, boolean cancelled);

}
