/*
 * Lets a dialog hand over a dirty listener, then apply or restore edits.
 */
package com.lorridor.ui.inspector.ui;

public interface IInspectorPropertyApplyRestore
{
    void init( final IInspectorPropertyDirtyListener whoToNotifyDirty );
    
    void apply();
    
    void restore();
}
