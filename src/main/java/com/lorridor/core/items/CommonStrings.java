package com.lorridor.core.items;

/**
 * Strings shared by the items and their editors.
 */
public class CommonStrings
{
	/** Value text that switches an item to its automatically computed value. */
	public static final String AUTOMATIC_ITEM_VALUE = "Automatic"; //$NON-NLS-1$

	/** Prefix of the model text of a custom (not listed) enumeration value. */
	public static final String CUSTOM_VALUE_PREFIX = "CustomValue:"; //$NON-NLS-1$

	private CommonStrings()
	{
	}
}
