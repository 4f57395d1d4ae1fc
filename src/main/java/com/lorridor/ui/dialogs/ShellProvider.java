package com.lorridor.ui.dialogs;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Finds a shell to parent a dialog when no active shell is known.
 */
public class ShellProvider {

	private ShellProvider() {
	}

	/**
	 * Returns a shell of the display to parent a dialog: the active shell, else the shell of the active workbench
	 * window, else a visible shell, else any shell of the display.
	 * @param display the display; {@code null} means the default display
	 * @return the shell, or {@code null} when the display has no shell
	 */
	public static Shell getAnyShellParent(Display display) {
		if (display == null) {
			display = Display.getDefault();
		}
		Shell shell = display.getActiveShell();
		if (shell != null) {
			return shell;
		}
		if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getDisplay() == display) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
			if (window != null && window.getShell() != null && !window.getShell().isDisposed()) {
				return window.getShell();
			}
		}
		Shell any = null;
		for (Shell s : display.getShells()) {
			if (s.isDisposed()) {
				continue;
			}
			if (s.isVisible()) {
				return s;
			}
			if (any == null) {
				any = s;
			}
		}
		return any;
	}
}
