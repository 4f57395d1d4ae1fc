package com.lorridor.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Tells the user acoustically that an entry was refused (e.g. a value that a constraint rejected).
 */
public final class ErrorBeep {

	private ErrorBeep() {
	}

	/**
	 * Sounds the system beep. On the UI thread it beeps at once; from any other thread it asks the
	 * workbench display to beep when the workbench runs (no display is created for it).
	 */
	public static void beep() {
		Display display = Display.getCurrent();
		if (display != null) {
			display.beep();
		} else if (PlatformUI.isWorkbenchRunning()) {
			final Display workbenchDisplay = PlatformUI.getWorkbench().getDisplay();
			if (!workbenchDisplay.isDisposed()) {
				workbenchDisplay.asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!workbenchDisplay.isDisposed())
							workbenchDisplay.beep();
					}
				});
			}
		}
	}
}
