/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * The bar data sets of a bar chart.
 */
public class BarData extends ChartData<IBarDataSet> {

	public BarData(List<IBarDataSet> sets) {
		super(sets);
	}
}
