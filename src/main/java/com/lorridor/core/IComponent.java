package com.lorridor.core;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectObject;
import com.lorridor.core.items.InspItem;

/**
 * A PE project object that owns inspector properties (a component, the CPU, a configuration).
 */
public interface IComponent extends IPEProjectObject {

	/** {@inheritDoc} */
	IPEProject getProject();

	/**
	 * @return the component type id, e.g. "PinSettings"
	 */
	String getType();

	/**
	 * @param symbol symbol of an item
	 * @return the item with that symbol in any of the component's lists, or <code>null</code>
	 */
	InspItem findBySymbol(String symbol);

	/**
	 * @return the user comment lines, <code>null</code> when there is none
	 */
	String[] getComment();

	/**
	 * @param key option key, e.g. "UI_InspectorOptions", "UI_InspectorDisabledCustomViews", "LicensedUI"
	 * @return the value of the component option or <code>null</code>
	 */
	String getOptionsEntryString(String key);

	/**
	 * @return <code>true</code> when the component was removed from its project
	 */
	boolean isComponentDeleted();

	/**
	 * @return <code>true</code> when the properties may be edited now
	 */
	boolean isReadyToEdit();

	/**
	 * @return <code>true</code> when the component type is not supported (its definition is missing)
	 */
	boolean isUnsupported();

	/**
	 * @return <code>true</code> when the component supports the "light errors override" switch
	 */
	boolean isLightErrorSupport();

	/**
	 * @return state of the light errors override
	 */
	boolean isLightErrorsIgnored();

	/**
	 * Attaches custom data to the component (not saved with the project).
	 * @param key data key
	 * @param value value, <code>null</code> removes the entry
	 */
	void setData(String key, Object value);

	/**
	 * Blocks until pending updates of the component model are processed.
	 * @param processEvents <code>true</code> to keep processing the display's events while waiting
	 * @param timeoutMs longest wait in milliseconds
	 */
	void waitForUpdated(boolean processEvents, int timeoutMs);
}
