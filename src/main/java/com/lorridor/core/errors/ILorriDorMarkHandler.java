package com.lorridor.core.errors;

import com.lorridor.core.Comp;

import org.eclipse.core.resources.IMarker;

/**
 * Handler of an opened problem marker that belongs to a component.
 */
public interface ILorriDorMarkHandler {

	/**
	 * A marker of the component was opened (e.g. double-click in the Problems view).
	 * @param marker the marker; attribute "problem.propertyID" names the property
	 * @param component the component the marker belongs to
	 */
	void handleOpen(IMarker marker, Comp component);
}
