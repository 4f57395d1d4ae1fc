package com.lorridor.ui.inspector.events;

/**
 * 
 * Base listener for inspector
 * 
 */
public interface IInspectorViewListener extends IInspectorComponentChanged{
}
