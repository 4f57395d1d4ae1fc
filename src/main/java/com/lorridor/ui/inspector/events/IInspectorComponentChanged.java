package com.lorridor.ui.inspector.events;

import java.util.EventListener;

/**
 * 
 * Listener for inspector
 * 
 */
public interface IInspectorComponentChanged extends EventListener {
	/**
	 * Notify when the component changed
	 * @param component - new component
	 */
	public void componentChanged(Object component);
}
