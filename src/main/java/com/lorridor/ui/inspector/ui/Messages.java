/*
 * Holds localized strings for the inspector UI, filled by Eclipse NLS from the properties bundle
 * named by BUNDLE_NAME.
 */
package com.lorridor.ui.inspector.ui;

import com.lorridor.utils.NonNull;

import org.eclipse.osgi.util.NLS;

public class Messages
	extends NLS
{
	/**
	 * Each public static String field below receives the value of the same-named key in this
	 * bundle when the class is first loaded.
	 */
	@NonNull private static final String BUNDLE_NAME = "com.lorridor.ui.inspector.ui.messages"; //$NON-NLS-1$
	public static String InspectorHelper_Apply;
	public static String InspectorHelper_ClickToView;
	public static String InspectorHelper_ColumnNames;
	public static String InspectorHelper_ColumnValues;
	public static String InspectorHelper_Details;
	public static String InspectorHelper_AutoTest;
	public static String InspectorHelper_LinesToEdit;
	public static String InspectorHelper_Restore;
    public static String TimingClockSourceAndPrescalerProvider_Label_ClockSource;
    public static String TimingClockSourceAndPrescalerProvider_Label_ExtPrescaler;
    public static String TimingClockSourceAndPrescalerProvider_Label_Prescaler;
    public static String TimingClockSourceAndPrescalerProvider_Label_State;
    public static String TimingClockSourceAndPrescalerProvider_Text_AdjustedValue;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {}
}
