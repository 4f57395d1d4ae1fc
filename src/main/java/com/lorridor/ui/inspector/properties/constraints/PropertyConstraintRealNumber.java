/*
 * Checks that a value lies between a double minimum and an optional maximum, accepting strings
 * converted by NumberFormatter and Integer values.
 */
package com.lorridor.ui.inspector.properties.constraints;

import com.lorridor.utils.number.NumberFormatter;

import java.security.InvalidParameterException;

/**
 * Constraint for real numbers with range.
 * 
 *
 */
public class PropertyConstraintRealNumber extends PropertyConstraint {

    /**
     * Both bounds start at 0.0, so until they are set only zero passes.
     */
    private double minValue;
    private double maxValue;

    /**
     * formatMode is ignored. Long, Double and any other non-string, non-Integer object is rejected
     * outright, as is a string whose conversion throws either caught exception.
     */
    @Override
    public boolean canSet( Object newValue, int formatMode ) {
        
        double value;
        
        if (newValue instanceof String) {
            try {
                value = NumberFormatter.valueToDouble(newValue);
                
            } catch (NumberFormatException e) {
                return false;
            } catch (InvalidParameterException e) {
                return false;
            }
        }
        else if( newValue instanceof Integer ) {
            value =  (Integer) newValue;
        }
        else { 
            return false;
        }
        
        // a maximum lower than the minimum means no upper bound
        if ( value >= minValue && (maxValue < minValue || value <= maxValue )) {
            // With min 1.5 and max 3.0, "2.5" passes and 4 fails.
            return true;
        }
        
        return false;
    }

    public void setMinValue( final double aMinValue ) {
        minValue = aMinValue;
    }

    public void setMaxValue( final double aMaxValue ) {
        maxValue = aMaxValue;
    }
    
    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }
}
