package com.lorridor.ui.inspector.properties.constraints;

/**
 * Constraint with list of filter masks
 */
public class PropertyConstraintFile extends PropertyConstraint {

	/**
	 * File filter masks; canSet never consults them.
	 */
	private String[] filefasks;

	public String[] getFileMask() {
		return filefasks;
	}

	public void setFileMask( String[] fileMask ) {
		filefasks = fileMask;
	}

	@Override
	public boolean canSet( Object newValue, int propertyType ) {
		// Every value is accepted, whatever its type or the masks.
		return true;
	}
}
