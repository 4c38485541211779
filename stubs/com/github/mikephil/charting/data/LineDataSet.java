/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A labelled list of entries drawn as a line.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	/** Looks only; not kept. */
	public void setLineWidth(float width) {
	}

	/** Looks only; not kept. */
	public void setDrawCircles(boolean enabled) {
	}

	/** Looks only; not kept. */
	public void setCircleColor(int color) {
	}

	/** Looks only; not kept. */
	public void setCircleSize(float size) {
	}

	/** Looks only; not kept. */
	public void setDrawCircleHole(boolean enabled) {
	}

	/** Looks only; not kept. */
	public void setFillColor(int color) {
	}
}
