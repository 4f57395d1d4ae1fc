package com.lorridor.ui.inspector;

import com.lorridor.utils.NonNull;

/**
 * Interface fields are implicitly public, static and final, so these strings are constants even
 * though the modifier is not written.
 */
public interface IInspectorDefaultKeys
{
	/** Key for the view use type */
	public static @NonNull String KEY_CUSTOM_DATA_CPU                       = "com.lorridor.ui.inspector.editing.cpu"; //$NON-NLS-1$
	/** Key for the view use type */
	public static @NonNull String KEY_CUSTOM_DATA_COMPONENT                 = "com.lorridor.ui.inspector.editing.component"; //$NON-NLS-1$
	/** Key for the view use type */
	public static @NonNull String KEY_CUSTOM_DATA_CONFIGURATION             = "com.lorridor.ui.inspector.editing.configuration"; //$NON-NLS-1$
	/** Key for the component UI */
	public static @NonNull String KEY_CUSTOM_DATA_COMPONENT_LICENSED_UI    = "com.lorridor.ui.inspector.component.licensedUI"; //$NON-NLS-1$
	/**
	 * The names pair these values with KEY_CUSTOM_DATA_COMPONENT_LICENSED_UI. Compare them with
	 * equals, not ==, when the value comes from elsewhere.
	 */
	public static @NonNull String CUSTOM_DATA_COMPONENT_LICENSED_UI_NO      = "no";    //$NON-NLS-1$
	public static @NonNull String CUSTOM_DATA_COMPONENT_LICENSED_UI_YES     = "yes";   //$NON-NLS-1$
	public static @NonNull String CUSTOM_DATA_COMPONENT_LICENSED_UI_VALID   = "valid"; //$NON-NLS-1$
	public static @NonNull String CUSTOM_DATA_COMPONENT_LICENSED_UI_INVALID = "invalid"; //$NON-NLS-1$
}
