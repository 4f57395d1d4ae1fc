/*
 * Gives the UI its translatable strings as public static fields, which NLS assigns once, when the
 * class is first loaded. Code then reads a field directly, for example
 * Messages.TimingDialog_Title.
 */
package com.lorridor.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized texts of the IDE's UI packages (configuration deletion, timing dialog). The fields are
 * filled from the bundle {@code com/lorridor/ui/messages.properties} by matching field names to keys.
 */
public class Messages extends NLS {
	/**
	 * Dotted base name of the bundle. NLS also looks up locale variants from it, such as a
	 * messages_de.properties beside the default file.
	 */
	private static final String BUNDLE_NAME = "com.lorridor.ui.messages"; //$NON-NLS-1$
	/**
	 * These fields are not final because NLS assigns them by reflection. Renaming a field means
	 * renaming its key in the properties file too, or the field gets NLS's missing-message text
	 * instead of the intended string.
	 */
	public static String DelConfigurationActionDelegate_ErrorCantDeleteConfiguration;
	public static String DelConfigurationActionDelegate_LabelError;
	public static String DelConfigurationActionDelegate_ThreadTitleDeleteCnfg;
	public static String DelConfigurationActionDelegate_UndoRemoveConfiguration;
	public static String DelConfigurationActionDelegate_UndoRemoveConfigurations;
	/**
	 * Upper-case names are matched to keys just like the others. The match is exact and
	 * case-sensitive, so the bundle must use these same upper-case keys.
	 */
	public static String TIMING_FROM_LABEL;
	public static String TIMING_INVALID_COLUMN;
	public static String TIMING_RUNTIME_SETTINGS_TYPE_LABEL;
	public static String TIMING_STEP_LABEL;
	public static String TIMING_TO_LABEL;
	public static String TIMING_UNIT_LABEL;
	public static String TIMING_VALUE_LABEL;
	public static String TIMING_VALUE_TYPE_LABEL;
	public static String TimingDialog_Column_Frequency;
	public static String TimingDialog_Column_Name;
	public static String TimingDialog_Column_PrescValue;
	public static String TimingDialog_Error;
	public static String TimingDialog_ErrorDuplicatedItems;
	public static String TimingDialog_ErrorTag;
	public static String TimingDialog_ErrorUnit;
	public static String TimingDialog_Error_CannotCloneSettings;
	public static String TimingDialog_Error_ClockDisabled;
	public static String TimingDialog_Error_InvalidInput;
	public static String TimingDialog_Error_MaxPercentageOver;
	public static String TimingDialog_Error_NegativeError;
	public static String TimingDialog_Error_NoUnitsInBean;
	public static String TimingDialog_Job_Label_Check;
	public static String TimingDialog_Job_Title_Close;
	public static String TimingDialog_Job_Title_SendSettings;
	public static String TimingDialog_LabelAutomaticValueSelected;
	public static String TimingDialog_Label_UncheckThis;
	public static String TimingDialog_Text_AdjustedValues;
	public static String TimingDialog_Text_AdvancedOff;
	public static String TimingDialog_Text_AdvancedOn;
	public static String TimingDialog_Text_AllowedError;
	public static String TimingDialog_Text_AutoSelectTiming;
	public static String TimingDialog_Text_ClockPath;
	public static String TimingDialog_Text_MinimalTimerTicks;
	public static String TimingDialog_Text_PossibleSettings;
	public static String TimingDialog_Text_SelectClockCnf;
	/**
	 * This is a separate key from TimingDialog_Text_SelectClockCnf, because the extra underscore
	 * makes a different name. Each needs its own entry in the bundle.
	 */
	public static String TimingDialog_Text_Select_ClockCnf;
	public static String TimingDialog_Text_Unit;
	public static String TimingDialog_Title;
	public static String TimingDialog_Title2;
	/**
	 * The bundle key must be spelled exactly as this field name is, letter for letter.
	 */
	public static String TimingDialog_ToolTip_AllowdError;
	public static String TimingDialog_ToolTip_AutoSelectTiming;
	public static String TimingDialog_Warning_NoUnits;
	public static String TimingDialog_Warning_RecommendedValue;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Holds static fields only, so it is never instantiated.
	 */
	private Messages() {
	}
}
