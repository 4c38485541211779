/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

/**
 * The slices of a pie chart. Selection uses the slice index as x, so a highlight's x is the index
 * of the slice in its set.
 */
public class PieData extends ChartData<PieDataSet> {

	public PieData(PieDataSet set) {
		addDataSet(set);
	}

	@Override
	float xOf(Entry e, int index) {
		return index;
	}
}
