/*
 * Orders entries ascending by bounds[1] and ignores the typical flag; Double.compare places NaN
 * last.
 */
package com.lorridor.ui.inspector.views.editors;

import java.util.Comparator;

class BoundsWithTypicalComparator implements Comparator<BoundsWithTypical> {

	@Override
	public int compare(BoundsWithTypical bound1, BoundsWithTypical bound2) {
		return Double.compare(bound1.bounds[1], bound2.bounds[1]);
	}
}
