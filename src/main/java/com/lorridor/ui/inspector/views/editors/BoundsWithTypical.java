/*
 * Pairs a bounds array with a typical-value flag, which may be null.
 */
package com.lorridor.ui.inspector.views.editors;

class BoundsWithTypical {
	double[] bounds;
	Boolean typicalValue;

	BoundsWithTypical(double[] bounds, Boolean typicalValue) {
		this.bounds = bounds;
		this.typicalValue = typicalValue;
	}
}
