package com.lorridor.core.items;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A time of day, text {@code HH:mm:ss}; other text is an error.
 */
public class TimeItem extends InspItem
{
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss"); //$NON-NLS-1$

	@Override
	protected String checkValue()
	{
		try {
			LocalTime.parse(getText().trim(), FORMAT);
			return null;
		} catch (DateTimeParseException e) {
			return "Invalid time (HH:mm:ss): " + getText(); //$NON-NLS-1$
		}
	}
}
