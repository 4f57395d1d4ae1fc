/*
 * Holds the localized labels of these editors. NLS fills them from the messages bundle when the
 * class loads, matching each public static field name to a key in that bundle, and the private
 * constructor keeps the class from being instantiated.
 */
package com.lorridor.ui.inspector.views.geditors;

import com.lorridor.utils.NonNull;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	@NonNull
	private static final String BUNDLE_NAME = "com.lorridor.ui.inspector.views.geditors.messages"; //$NON-NLS-1$

	public static String DatePropertyEditor_Today;

	public static String MutexListPropertyEditor_ButtonApply;

	public static String MutexListPropertyEditor_ButtonCustomBitField;
	public static String MutexListPropertyEditor_ButtonCustomBitFieldTooltip;
	
	public static String PlusMinusEditor_Count;


	public static String TimePropertyEditor_Now;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
