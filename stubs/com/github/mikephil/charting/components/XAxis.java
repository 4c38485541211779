/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis of a bar or line chart.
 */
public class XAxis extends AxisBase {

	/** Where the labels go. */
	public enum XAxisPosition {
		BOTTOM
	}

	/** Looks only; not kept. */
	public void setPosition(XAxisPosition position) {
	}

	/** Looks only; not kept. */
	public void setLabelRotationAngle(float angle) {
	}
}
