package com.lorridor.ui.menus;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;

/**
 * Base of the action delegates that work on one selected object: it keeps the first element of the last
 * structured selection.
 */
public abstract class SingleSelectionAction implements IActionDelegate {

	private Object selectionElement;

	/**
	 * Remembers the first element of a structured selection; any other selection clears it. Subclasses that
	 * override this call it first.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			selectionElement = ((IStructuredSelection) selection).getFirstElement();
		} else {
			selectionElement = null;
		}
	}

	/**
	 * @return the first element of the last structured selection, {@code null} if none
	 */
	protected Object getSelectionElement() {
		return selectionElement;
	}
}
