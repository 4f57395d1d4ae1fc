package com.lorridor.example.contributor;

import com.lorridor.ui.inspector.events.IInspectorComponentChanged;

import org.eclipse.core.runtime.ILog;

/**
 * Example inspector-events listener: writes the name of each component the inspector shows to the
 * Eclipse log (Error Log view, workspace .metadata/.log).
 */
public class ComponentLogger implements IInspectorComponentChanged {

	@Override
	public void componentChanged(Object component) {
		ILog.of(ComponentLogger.class).info("Inspector shows component " + component); //$NON-NLS-1$
	}
}
