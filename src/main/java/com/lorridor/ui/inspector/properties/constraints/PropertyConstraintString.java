package com.lorridor.ui.inspector.properties.constraints;

/**
 * Constraint for string values whose length must lie in the range [MIN,MAX].
 *
 */
public class PropertyConstraintString extends PropertyConstraint {

	/**
	 * Shortest allowed length. 
	 */
	private int minLength;
	/**
	 * Longest allowed length; a maximum lower than the minimum means no upper bound.
	 */
	private int maxLength;

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength( int aMinLength ) {
		minLength = aMinLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength( int aMaxLength ) {
		maxLength = aMaxLength;
	}

	@Override
	public boolean canSet( Object newValue, int formatMode ) {
		// Only strings are checked; any other type is never allowed.
		if (!(newValue instanceof String)) {
			return false;
		}
		int length = ((String) newValue).length();

		// a maximum lower than the minimum means no upper bound
		// Example: min 0, max -1 accepts any string; min 1, max 8 accepts 1 through 8 characters.
		return length >= minLength && (maxLength < minLength || length <= maxLength);
	}
}
