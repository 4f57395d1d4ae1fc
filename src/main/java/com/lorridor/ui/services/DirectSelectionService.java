package com.lorridor.ui.services;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Selection service keyed by part id, used instead of the workbench {@code ISelectionService} on platform version
 * 4: a part publishes its selection with {@link #fireSelection(IWorkbenchPart, ISelection)} and every listener
 * registered for the part's id is told at once, whether the part is active or not.
 */
public class DirectSelectionService {

	private static final DirectSelectionService INSTANCE = new DirectSelectionService();

	/** Listeners by part id. */
	private final Map<String, ListenerList<ISelectionListener>> listeners = new HashMap<String, ListenerList<ISelectionListener>>();

	private DirectSelectionService() {
	}

	/**
	 * @return the single instance
	 */
	public static DirectSelectionService getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds a listener to the selections of the part with this id (a listener is added once).
	 * @param partId id of the part ({@code IWorkbenchPartSite.getId()})
	 * @param listener the listener
	 */
	public void addSelectionListener(String partId, ISelectionListener listener) {
		synchronized (listeners) {
			ListenerList<ISelectionListener> list = listeners.get(partId);
			if (list == null) {
				list = new ListenerList<ISelectionListener>(ListenerList.IDENTITY);
				listeners.put(partId, list);
			}
			list.add(listener);
		}
	}

	/**
	 * Removes a listener added by {@link #addSelectionListener(String, ISelectionListener)}.
	 * @param partId id of the part
	 * @param listener the listener
	 */
	public void removeSelectionListener(String partId, ISelectionListener listener) {
		synchronized (listeners) {
			ListenerList<ISelectionListener> list = listeners.get(partId);
			if (list != null) {
				list.remove(listener);
				if (list.isEmpty()) {
					listeners.remove(partId);
				}
			}
		}
	}

	/**
	 * Publishes the selection of a part to the listeners registered for the part's id. Called in the UI thread by
	 * the part (for example from its viewer's selection listener). A failing listener is logged and the others are
	 * still told.
	 * @param part the part whose selection changed; its site gives the id
	 * @param selection the new selection
	 */
	public void fireSelection(final IWorkbenchPart part, final ISelection selection) {
		String partId = part.getSite().getId();
		Object[] toNotify;
		synchronized (listeners) {
			ListenerList<ISelectionListener> list = listeners.get(partId);
			if (list == null) {
				return;
			}
			toNotify = list.getListeners();
		}
		for (Object o : toNotify) {
			final ISelectionListener listener = (ISelectionListener) o;
			SafeRunner.run(new ISafeRunnable() {
				@Override
				public void run() throws Exception {
					listener.selectionChanged(part, selection);
				}
			});
		}
	}
}
