package com.lorridor.ui.inspector.properties.constraints;

/**
 * Constraint class define abstract object for checking specific property constraints.
 *
 */
public abstract class PropertyConstraint {

	/**
	 * @param newValue the value to check in the constraint
	 * @param formatMode the format of the value
	 * @return <code>true</code> if a property with <code>newValue</code> is allowed by the property constraints  
	 */
	public abstract boolean canSet(Object newValue, int formatMode);
}
