/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A labelled list of pie slices.
 */
public class PieDataSet extends DataSet<PieEntry> {

	public PieDataSet(List<PieEntry> entries, String label) {
		super(entries, label);
	}

	/** Looks only; not kept. */
	public void setSliceSpace(float space) {
	}

	/** Looks only; not kept. */
	public void setSelectionShift(float shift) {
	}
}
