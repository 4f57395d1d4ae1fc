package com.lorridor.ui.inspector.views.editors;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the clock path table of the timing dialog. The input is a clock path
 * (TimingClockPath.getClockPath: a collection of TimingClockPathRow); each row is a table element.
 */
public class TimingClockPathProvider implements IStructuredContentProvider {

	private static final Object[] NO_ROWS = new Object[0];

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection<?>) {
			return ((Collection<?>) inputElement).toArray();
		}
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		// No path (null input) gives an empty table.
		return NO_ROWS;
	}

	@Override
	public void dispose() {
		// nothing is held
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the rows are read from the input on each refresh
	}
}
