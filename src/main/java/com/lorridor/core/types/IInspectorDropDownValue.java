package com.lorridor.core.types;

/**
 * One value of a drop-down.
 */
public interface IInspectorDropDownValue
{
	/**
	 * @return the model text of the value
	 */
	String getText();
}
