package com.lorridor.core.PEinterface;

/**
 * An object that belongs to a PE project (a component, the CPU, a configuration).
 */
public interface IPEProjectObject {

	/**
	 * @return the project the object belongs to, <code>null</code> when it is detached
	 */
	IPEProject getProject();

	/**
	 * Unregisters a listener of the object's events.
	 * @param listener listener added before by <code>addListener</code>
	 */
	void removeListener(IPEBeanEventsListener listener);
}
