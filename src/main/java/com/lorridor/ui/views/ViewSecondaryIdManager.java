package com.lorridor.ui.views;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Gives the secondary ids of the extra instances of multi-instance views (pinned views): an id is unique among the
 * open views of its view id, and is free again once its view is closed. Used in the UI thread of the running
 * workbench.
 */
public class ViewSecondaryIdManager {

	private static final ViewSecondaryIdManager INSTANCE = new ViewSecondaryIdManager();

	private ViewSecondaryIdManager() {
	}

	/**
	 * @return the single instance
	 */
	public static ViewSecondaryIdManager getViewSecondaryIdManager() {
		return INSTANCE;
	}

	/**
	 * Gives a secondary id for another instance of the view: the smallest positive number (as text) that no open
	 * view with this id uses.
	 * @param viewId id of the view
	 * @return the secondary id to pass to {@code IWorkbenchPage.showView(viewId, secondaryId, mode)}
	 */
	public String getSecondaryId(String viewId) {
		Set<String> used = new HashSet<String>();
		for (IViewReference ref : getSecondaryViews(viewId)) {
			used.add(ref.getSecondaryId());
		}
		int n = 1;
		while (used.contains(String.valueOf(n))) {
			n++;
		}
		return String.valueOf(n);
	}

	/**
	 * Closes every instance of the view that has a secondary id, in all workbench windows.
	 * @param viewId id of the view
	 */
	public void closeSecondaryViews(String viewId) {
		for (IViewReference ref : getSecondaryViews(viewId)) {
			ref.getPage().hideView(ref);
		}
	}

	/**
	 * @return the open views with this id and a secondary id, in all workbench windows
	 */
	private List<IViewReference> getSecondaryViews(String viewId) {
		List<IViewReference> views = new ArrayList<IViewReference>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IViewReference ref : page.getViewReferences()) {
					if (viewId.equals(ref.getId()) && ref.getSecondaryId() != null) {
						views.add(ref);
					}
				}
			}
		}
		return views;
	}
}
