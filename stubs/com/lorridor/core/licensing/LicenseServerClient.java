/*
 * STAND-IN: the client of the licence server that grants UI licences of licensed components.
 * There is no licence server here; this stand-in ALWAYS REFUSES every request, so a component whose
 * "LicensedUI" option is "yes" always has a reason to hide its UI. Nothing may pass this check.
 */
package com.lorridor.core.licensing;

/**
 * Client of the licence server (stand-in that always refuses).
 */
public class LicenseServerClient {

	private static final LicenseServerClient DEFAULT = new LicenseServerClient();

	/**
	 * @return the shared client
	 */
	public static LicenseServerClient getDefault() {
		return DEFAULT;
	}

	/**
	 * Asks the licence server for the UI licence of a component type.
	 * @param componentType the component type id
	 * @return <code>null</code> when the licence is granted, else the reason why the UI stays hidden
	 */
	public String requestUILicense(String componentType) {
		return "No licence for the user interface of component " + componentType //$NON-NLS-1$
				+ ": the licence server refused the request."; //$NON-NLS-1$
	}
}
