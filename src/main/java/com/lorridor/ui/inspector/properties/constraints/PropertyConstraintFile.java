/*
 * Holds a list of file masks for a property but accepts every value, since canSet returns true
 * whatever value or format it is given.
 */
package com.lorridor.ui.inspector.properties.constraints;

/**
 * Constraint with list of filter masks
 */
public class PropertyConstraintFile extends PropertyConstraint {

	private String[] fileMasks;

	public String[] getFileMask() {
		return fileMasks;
	}

	public void setFileMask( String[] fileMask ) {
		fileMasks = fileMask;
	}

	@Override
	public boolean canSet( Object newValue, int formatMode ) {
		return true;
	}
}
