/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

/**
 * A labelled list of entries drawn as single points.
 */
public class ScatterDataSet extends DataSet<Entry> {

	public ScatterDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	/** Looks only; not kept. */
	public void setScatterShape(ScatterChart.ScatterShape shape) {
	}

	/** Looks only; not kept. */
	public void setScatterShapeSize(float size) {
	}

	/** Looks only; not kept. */
	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
	}

	/** Looks only; not kept. */
	public void setDrawVerticalHighlightIndicator(boolean enabled) {
	}
}
