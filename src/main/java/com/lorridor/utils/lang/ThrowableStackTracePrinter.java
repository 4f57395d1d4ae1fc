package com.lorridor.utils.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders a {@link Throwable} as text.
 */
public final class ThrowableStackTracePrinter {

	private ThrowableStackTracePrinter() {
	}

	/**
	 * Returns the full stack trace, with its causes and suppressed exceptions, as
	 * {@link Throwable#printStackTrace()} prints it.
	 * @param t the throwable, may be <code>null</code>
	 * @return the stack trace text; an empty string for <code>null</code>
	 */
	public static String getStackTrace(Throwable t) {
		if (t == null)
			return ""; //$NON-NLS-1$
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		t.printStackTrace(printer);
		printer.flush();
		return writer.toString();
	}
}
