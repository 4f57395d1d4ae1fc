package com.lorridor.configuration.debug;

/**
 * Debug switches of the IDE. Both are off unless a system property turns them on, e.g. by
 * <code>-Dcom.lorridor.debug.fsl=true</code> in the <code>-vmargs</code> of the IDE. The properties
 * are read at each call, so a switch may also be flipped while the IDE runs.
 */
public final class PEDebug {

	/** System property that turns on the internal (vendor) debug mode. */
	public static final String FSL_DEBUG_PROPERTY = "com.lorridor.debug.fsl"; //$NON-NLS-1$

	/** System property that turns on the debug mode of the component development environment. */
	public static final String CDE_DEBUG_PROPERTY = "com.lorridor.debug.cde"; //$NON-NLS-1$

	private PEDebug() {
	}

	/**
	 * Internal debug mode: shows the debug view level, symbols of items, test case creation and
	 * extra consistency checks.
	 * @return <code>true</code> when the property {@value #FSL_DEBUG_PROPERTY} is "true"
	 */
	public static boolean isFSLdebug() {
		return Boolean.getBoolean(FSL_DEBUG_PROPERTY);
	}

	/**
	 * Debug mode for component developers: shows and searches the symbols of items.
	 * @return <code>true</code> when the property {@value #CDE_DEBUG_PROPERTY} is "true"
	 */
	public static boolean isCDEdebug() {
		return Boolean.getBoolean(CDE_DEBUG_PROPERTY);
	}
}
