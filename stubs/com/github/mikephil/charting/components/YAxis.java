/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis of a bar or line chart (the chart has a left and a right one).
 */
public class YAxis extends AxisBase {

	/** Which y axis a data set is scaled against. */
	public enum AxisDependency {
		LEFT, RIGHT
	}

	/** Where the labels go. */
	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}

	/** Looks only; not kept. */
	public void setPosition(YAxisLabelPosition position) {
	}

	/** Looks only; not kept. */
	public void setSpaceTop(float percent) {
	}

	/** Not kept; the callers set the minimum themselves. */
	public void setStartAtZero(boolean startAtZero) {
	}

	/** Looks only; not kept. */
	public void setDrawLimitLinesBehindData(boolean enabled) {
	}
}
