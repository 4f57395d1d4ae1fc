package com.lorridor.ui.inspector.views.editors;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider of the clock path table of the timing dialog. The input is a clock path
 * (TimingClockPath.getClockPath: a collection of TimingClockPathRow); each row is a table element, and no
 * path (null input) gives an empty table.
 */
public class TimingClockPathProvider extends ArrayContentProvider {
}
