package com.lorridor.ui.inspector.ui;

import java.util.EventListener;

/**
 * Listener capable of being notified of dirty state of the property editor<p/>
 */
public interface IInspectorPropertyDirtyListener
	extends EventListener
{
    /**
     * Receives true when there are unapplied edits and false when there are none.
     */
    void markDirty( final boolean newDirty );
}
