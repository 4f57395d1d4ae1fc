package com.lorridor.ui.inspector.events;

/**
 * 
 * Adapter for inspector listener
 * 
 */
public class InspectorViewAdapter implements IInspectorViewListener{

	/**
	 * Does nothing, so subclasses override only the events they need.
	 */
	public void componentChanged(Object component) {
		
	}

}
