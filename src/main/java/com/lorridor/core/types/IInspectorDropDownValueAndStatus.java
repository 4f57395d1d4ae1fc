package com.lorridor.core.types;

/**
 * A drop-down value with its status.
 */
public interface IInspectorDropDownValueAndStatus extends IInspectorDropDownValue
{
	/** The value may be selected. */
	int STATUS_OK = 0;
	/** The value may be selected but deserves a warning. */
	int STATUS_WARNING = 1;
	/** The value is not valid here; selecting it puts the item in error. */
	int STATUS_ERROR = 2;
	/** The value is not available (e.g. not supported by the CPU). */
	int STATUS_UNAVAILABLE = 3;

	/**
	 * @return one of the STATUS_ constants
	 */
	int getStatus();

	/**
	 * @return why the value cannot be selected ("" or null when it can)
	 */
	String getErrorMessage();

	/**
	 * @return the description of the value
	 */
	String getDescription();
}
