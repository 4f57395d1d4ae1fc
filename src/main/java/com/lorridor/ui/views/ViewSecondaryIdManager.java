package com.lorridor.ui.views;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Allocates the secondary ids of the extra instances of multi-instance views (pinned views): each id handed out is
 * unique for its view id until it is released. An id is released when all secondary views of the view id are closed
 * by {@link #closeSecondaryViews(String)}, or, while the workbench runs, when no open view uses it any more.
 */
public class ViewSecondaryIdManager {

	private static final ViewSecondaryIdManager INSTANCE = new ViewSecondaryIdManager();

	/** Ids handed out, by view id. */
	private final Map<String, Set<String>> allocated = new HashMap<String, Set<String>>();

	private ViewSecondaryIdManager() {
	}

	/**
	 * @return the single instance
	 */
	public static ViewSecondaryIdManager getViewSecondaryIdManager() {
		return INSTANCE;
	}

	/**
	 * Allocates a new secondary id for another instance of the view: the smallest positive number (as text) that is
	 * neither held nor used by an open view with this id.
	 * @param viewId id of the view
	 * @return the secondary id to pass to {@code IWorkbenchPage.showView(viewId, secondaryId, mode)}
	 */
	public synchronized String getSecondaryId(String viewId) {
		Set<String> ids = allocated.get(viewId);
		if (ids == null) {
			ids = new HashSet<String>();
			allocated.put(viewId, ids);
		}
		Set<String> open = getOpenSecondaryIds(viewId);
		if (open != null) {
			// ids whose views were closed meanwhile are free again
			ids.clear();
			ids.addAll(open);
		}
		int n = 1;
		while (ids.contains(String.valueOf(n))) {
			n++;
		}
		String id = String.valueOf(n);
		ids.add(id);
		return id;
	}

	/**
	 * Closes every instance of the view that has a secondary id, in all workbench windows, and releases all
	 * secondary ids of the view.
	 * @param viewId id of the view
	 */
	public void closeSecondaryViews(final String viewId) {
		if (PlatformUI.isWorkbenchRunning()) {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			Runnable close = new Runnable() {
				@Override
				public void run() {
					for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
						for (IWorkbenchPage page : window.getPages()) {
							for (IViewReference ref : page.getViewReferences()) {
								if (viewId.equals(ref.getId()) && ref.getSecondaryId() != null) {
									page.hideView(ref);
								}
							}
						}
					}
				}
			};
			Display display = workbench.getDisplay();
			if (Display.getCurrent() == display) {
				close.run();
			} else if (!display.isDisposed()) {
				display.syncExec(close);
			}
		}
		synchronized (this) {
			allocated.remove(viewId);
		}
	}

	/**
	 * @return the secondary ids of the open views with this id, or {@code null} when this cannot be known (no
	 *         running workbench, or not called on its UI thread)
	 */
	private Set<String> getOpenSecondaryIds(String viewId) {
		if (!PlatformUI.isWorkbenchRunning() || Display.getCurrent() != PlatformUI.getWorkbench().getDisplay()) {
			return null;
		}
		Set<String> open = new HashSet<String>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IViewReference ref : page.getViewReferences()) {
					if (viewId.equals(ref.getId()) && ref.getSecondaryId() != null) {
						open.add(ref.getSecondaryId());
					}
				}
			}
		}
		return open;
	}
}
