/*
 * Checks that a value is an integer at or above a minimum and, optionally, at or below a maximum,
 * using BigInteger so values wider than long compare correctly. Strings are parsed as hexadecimal
 * after a "0x" prefix, as binary after "0b", and as decimal otherwise.
 */
package com.lorridor.ui.inspector.properties.constraints;

import java.math.BigInteger;

/**
 * Constraint for integer (POSSIBLY WITH A RANGE [MIN,MAX] ) Value 
 *
 */
public class PropertyConstraintNumber extends PropertyConstraint {

	private BigInteger MinValue;
	private BigInteger MaxValue;

	public BigInteger getMinValue() {
		return MinValue;
	}


	public void setMinValue( BigInteger minValue ) {
		MinValue = minValue;
	}

	public BigInteger getMaxValue() {
		return MaxValue;
	}

	public void setMaxValue( BigInteger maxValue ) {
		MaxValue = maxValue;
	}

	/**
	 * formatMode is not used. Long and Integer values are widened, while any other type, or a
	 * string that does not parse, is rejected. Both bounds must be set before this is called,
	 * because they are compared without a null check.
	 */
	@Override
	public boolean canSet( Object newValue, int formatMode ) {
	    BigInteger value;
	    if (newValue instanceof String) {
	        try {
	            String newVal = (String) newValue;
	            if (newVal.startsWith("0x")) { //$NON-NLS-1$
	                value = new BigInteger(newVal.substring("0x".length()), 16); //$NON-NLS-1$
	            }
	            else if (newVal.startsWith("0b")) { //$NON-NLS-1$
                    value = new BigInteger(newVal.substring("0b".length()), 2); //$NON-NLS-1$
	            }
	            else {
	                value = new BigInteger(newVal);
	            }
            } catch (NumberFormatException e) {
                return false;
            }
	    }
	    else if( newValue instanceof Long ) {
	        value =  BigInteger.valueOf((Long) newValue);
	    }
	    else if( newValue instanceof Integer ) {
	        value = BigInteger.valueOf((Integer) newValue);
	    }
	    else { 
	        return false;
	    }
		
		// a maximum lower than the minimum means no upper bound
		if (value.compareTo(getMinValue()) >= 0 &&
                ( getMaxValue().compareTo(getMinValue()) < 0 || value.compareTo(getMaxValue()) <= 0 )) { 
            // With min 0 and max 255, "0xFF" gives 255 and passes, while "256" fails; with min 10
            // and max 0, every value from 10 up passes.
            return true;
        }
	    return false;
	}
}
