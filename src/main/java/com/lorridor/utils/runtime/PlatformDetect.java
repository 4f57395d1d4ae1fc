package com.lorridor.utils.runtime;

import org.eclipse.core.runtime.Platform;

/**
 * Finds out the major version of the Eclipse platform the code runs in (3 for the old workbench,
 * 4 for the E4 workbench and its compatibility layer).
 */
public final class PlatformDetect {

	/** Bundle of the E4 workbench model, present from platform version 4 on. */
	private static final String E4_WORKBENCH_BUNDLE = "org.eclipse.e4.ui.workbench"; //$NON-NLS-1$

	/** A class of the E4 workbench, looked up when no OSGi platform runs. */
	private static final String E4_WORKBENCH_CLASS = "org.eclipse.e4.ui.workbench.IWorkbench"; //$NON-NLS-1$

	private static int version = -1;

	private PlatformDetect() {
	}

	/**
	 * Returns the major platform version: 4 when the E4 workbench bundle is installed and 3 otherwise.
	 * Without a running platform the E4 workbench classes on the class path decide.
	 * @return the major version, e.g. 4
	 */
	public static synchronized int getPlatformVersion() {
		if (version < 0)
			version = detect();
		return version;
	}

	private static int detect() {
		if (Platform.isRunning())
			return Platform.getBundle(E4_WORKBENCH_BUNDLE) != null ? 4 : 3;
		try {
			Class.forName(E4_WORKBENCH_CLASS, false, PlatformDetect.class.getClassLoader());
			return 4;
		} catch (ClassNotFoundException | LinkageError e) {
			return 3;
		}
	}
}
