package com.lorridor.core.items;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * A date, text {@code yyyy-MM-dd}; other text is an error.
 */
public class DateItem extends InspItem
{
	@Override
	protected String checkValue()
	{
		try {
			LocalDate.parse(getText().trim());
			return null;
		} catch (DateTimeParseException e) {
			return "Invalid date (yyyy-MM-dd): " + getText(); //$NON-NLS-1$
		}
	}
}
