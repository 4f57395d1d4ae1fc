package com.lorridor.core.PEinterface.items;

import com.lorridor.core.types.IInspectorDropDownValueAndStatus;

import java.util.List;

/**
 * An item offering drop-down values, each with a status.
 */
public interface IPEInspectorItemWithDropDown
{
	/**
	 * @return the values of the drop-down with their status
	 */
	List<IInspectorDropDownValueAndStatus> getDropDownValuesWithStatus();
}
