/*
 * Orders double arrays ascending by their second element; each array needs at least two entries.
 */
package com.lorridor.ui.inspector.views.editors;

import java.util.Comparator;

class BoundsComparator implements Comparator<double[]> {

	@Override
	public int compare(double[] bound1, double[] bound2) {
		return Double.compare(bound1[1], bound2[1]);
	}
}
