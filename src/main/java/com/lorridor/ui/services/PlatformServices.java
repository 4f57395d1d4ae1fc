package com.lorridor.ui.services;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Access to the services of the running workbench.
 */
public class PlatformServices {

	private PlatformServices() {
	}

	/**
	 * @return the workbench command service, or {@code null} while the workbench is not running
	 */
	public static ICommandService getCommandService() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		return PlatformUI.getWorkbench().getService(ICommandService.class);
	}
}
