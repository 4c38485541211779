/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * The line data sets of a line chart.
 */
public class LineData extends ChartData<ILineDataSet> {

	public LineData() {
	}

	public LineData(List<ILineDataSet> sets) {
		super(sets);
	}
}
