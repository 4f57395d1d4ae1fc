package com.lorridor.core.PEinterface;

import com.lorridor.core.IComponent;

/**
 * Listener of the events of one component ("bean").
 */
public interface IPEBeanEventsListener {

	/**
	 * Change code: a value or a state of the component or of its items changed (also its name, enabled state,
	 * comment), the views refresh.
	 */
	int CHANGE_REFRESH = 2;
	/** Change code: the component was removed from its project. */
	int CHANGE_DELETED = 3;
	/** Change code: the item objects of the component were created anew. */
	int CHANGE_ITEMS_RELOADED = 4;
	/** Change code: the component's lists were replaced, the whole inspector data is to be read again. */
	int CHANGE_RELOAD_ALL = 5;

	/**
	 * Notification about a component.
	 * @param component the component the event is about
	 * @param changeType one of the <code>CHANGE_*</code> codes
	 */
	void beanChanged(IComponent component, int changeType);
}
