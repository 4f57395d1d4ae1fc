package com.lorridor.core;

/**
 * The view levels of items: 0 basic, 1 advanced, 2 expert, 3 hidden (shown in debug mode only).
 */
public class ItemVisibility
{
	/** Basic view level. */
	public static final byte BASIC = 0;
	/** Advanced view level. */
	public static final byte ADVANCED = 1;
	/** Expert view level. */
	public static final byte EXPERT = 2;
	/** Hidden items, shown at the debug level only. */
	public static final byte HIDDEN = 3;

	/** Id suffix of each level (index = level). */
	public static final String[] viewLevelToStr = { "basic", "advanced", "expert", "debug" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final String[] HUMAN_NAMES = { "Basic", "Advanced", "Expert", "Debug" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private ItemVisibility()
	{
	}

	/**
	 * @return the lowest selectable level
	 */
	public static byte getVisibilityLow()
	{
		return BASIC;
	}

	/**
	 * @param debugMode whether the debug level may be selected
	 * @return the highest selectable level
	 */
	public static byte getVisibilityHigh(boolean debugMode)
	{
		return debugMode ? HIDDEN : EXPERT;
	}

	/**
	 * @return the display name of a level 0..3
	 */
	public static String levelToHumanString(byte level)
	{
		return HUMAN_NAMES[level];
	}
}
