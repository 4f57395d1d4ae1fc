/*
 * Holds the inspector's externalized UI strings as public static fields, which NLS fills once from
 * the bundle named by BUNDLE_NAME when the class is first initialized. Each field takes the value
 * of the bundle key that matches its name, and callers read the fields directly.
 */
package com.lorridor.ui.inspector;

import com.lorridor.utils.NonNull;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized Strings 
 */
public class InspectorStrings extends NLS
{
	/**
	 * Bundle base name that NLS resolves as com/lorridor/ui/inspector/inspectorstrings.properties,
	 * plus any locale variants.
	 */
	private static final @NonNull String BUNDLE_NAME = "com.lorridor.ui.inspector.inspectorstrings"; //$NON-NLS-1$

	/**
	 * Field names must match the bundle keys exactly, so renaming a field without renaming its key
	 * breaks the lookup for that string.
	 */
	public static String InspectorView_EditCommentForComponent;
	public static String InspectorView_Forward;
	public static String InspectorView_ForwardTo;
	public static String InspectorView_Backward;
	public static String InspectorView_BackwardTo;
	public static String InspectorView_ExpandAll;
	public static String InspectorView_ExportBoardCfgPopUpLabel; 
	public static String InspectorView_CollapseAll;
	public static String InspectorView_HelpOnComponent;
	public static String InspectorView_ChangeVisibilityTooltip;
	public static String InspectorView_InspectorThreadName;
	public static String InspectorView_LightErrorsOverride;
	public static String InspectorView_LogSelfTestFailed;
	public static String InspectorView_SaveComponentAsTemplate;
	public static String InspectorView_SearchDlgTitle;
	public static String InspectorView_SearchDlgVisibilityText;
	public static String InspectorView_SearchDlgVisibilityTitle;
	public static String InspectorView_GraphicalMode;
	public static String InspectorView_MenuOpenPinnedView;
	public static String InspectorView_MenuTabsView;
	
	public static String TIMING_RUNTIME_SETTINGS_TYPE_LABEL;
	public static String TIMING_VALUE_TYPE_LABEL;
	public static String TIMING_VALUE_LABEL;
	public static String TIMING_UNIT_LABEL;
	public static String TIMING_POSSIBLE_SETTINGS_LABEL;
	public static String TIMING_INVALID_COLUMN;
	public static String TIMING_FROM_LABEL;
	public static String TIMING_TO_LABEL;
	public static String TIMING_STEP_LABEL;
	
	public static String PropertyView_InspectorChangePropertyThreadName;
	public static String PropertyView_InternalError_GetValueIndex;
	public static String StringsEditor_BtnCancel;
	public static String StringsEditor_BtnOK;
	public static String StringsEditor_StringListEditor;
	
	public static String VIEW_CONFIGURATION_INSPECTOR;
	public static String VIEW_COMPONENT_INSPECTOR;
	
	
	/**
	 * Runs once, at class initialization, so the fields are filled before any caller can read
	 * them.
	 */
	static 
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, InspectorStrings.class);
	}

	/**
	 * Private constructor, so the class is used only through its static fields.
	 */
	private InspectorStrings() 
	{
	}
}
