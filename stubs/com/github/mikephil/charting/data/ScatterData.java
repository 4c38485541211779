/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

/**
 * The point data sets of a scatter or combined chart.
 */
public class ScatterData extends ChartData<ScatterDataSet> {

	public ScatterData() {
	}
}
