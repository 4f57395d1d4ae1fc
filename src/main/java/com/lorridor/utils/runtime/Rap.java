package com.lorridor.utils.runtime;

import org.eclipse.swt.SWT;

/**
 * Tells whether the user interface runs on RAP (the remote application platform, whose SWT
 * implementation renders in a web browser) instead of a desktop SWT.
 */
public final class Rap {

	/** Platform name that the RAP implementation of SWT reports. */
	private static final String RAP_PLATFORM = "rap"; //$NON-NLS-1$

	private static final boolean ACTIVE = RAP_PLATFORM.equals(SWT.getPlatform());

	private Rap() {
	}

	/**
	 * @return <code>true</code> when the SWT in use is RAP's, <code>false</code> on the desktop
	 * (win32, gtk, cocoa)
	 */
	public static boolean isActive() {
		return ACTIVE;
	}
}
