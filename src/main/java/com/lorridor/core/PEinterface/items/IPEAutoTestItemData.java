package com.lorridor.core.PEinterface.items;

/**
 * AutoTest data of an item: how the item takes part in automatic component tests and what the
 * last test said about it.
 */
public interface IPEAutoTestItemData
{
	/**
	 * How an item is tested.
	 */
	enum TItemTestMode
	{
		/** The item is not tested. */
		NONE,
		/** Only the default value is tested. */
		DEFAULT,
		/** All values are tested. */
		ALL_VALUES,
		/** The selected values are tested. */
		SELECTED_VALUES
	}

	/**
	 * @return the text of the AutoTest column
	 */
	String getAutoTestInfo();

	/**
	 * @return the tooltip of the AutoTest cell ("" = none)
	 */
	String getAutoTestToolTip();

	/**
	 * @return an IStatus severity of the test result
	 */
	int getAutoTestStatus();

	/**
	 * @return false when the mode is not supported
	 */
	boolean setAutoTestMode(TItemTestMode mode);
}
