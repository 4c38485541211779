/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * A labelled list of bars.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

	public BarDataSet(List<BarEntry> entries, String label) {
		super(entries, label);
	}
}
