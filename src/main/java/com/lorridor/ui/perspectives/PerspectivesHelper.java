package com.lorridor.ui.perspectives;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Queries on the perspective of the active workbench page.
 */
public class PerspectivesHelper {

	private PerspectivesHelper() {
	}

	/**
	 * Tells whether a view with this id (primary or with any secondary id) is open in the active perspective and
	 * visible there (not hidden behind another view of its stack, not minimized).
	 * @param viewId id of the view
	 * @return true when such a view is visible; false also when there is no active window or page (for example off
	 *         the UI thread)
	 */
	public static boolean isViewVisible(String viewId) {
		if (viewId == null || !PlatformUI.isWorkbenchRunning()) {
			return false;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return false;
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return false;
		}
		for (IViewReference ref : page.getViewReferences()) {
			if (viewId.equals(ref.getId())) {
				IWorkbenchPart part = ref.getPart(false);
				if (part != null && page.isPartVisible(part)) {
					return true;
				}
			}
		}
		return false;
	}
}
