/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Line and scatter data drawn in one chart. Each kind has a fixed data index, line data 0 and
 * scatter data 1, which highlights carry as getDataIndex(); the data sets of both are listed
 * together, line sets first.
 */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

	private final ChartData<?>[] parts = new ChartData<?>[2];

	public CombinedData() {
	}

	public void setData(LineData data) {
		parts[0] = data;
		collectDataSets();
	}

	public void setData(ScatterData data) {
		parts[1] = data;
		collectDataSets();
	}

	public LineData getLineData() {
		return (LineData) parts[0];
	}

	public ScatterData getScatterData() {
		return (ScatterData) parts[1];
	}

	/** @return the data at a data index (0 line, 1 scatter), or null when it was not set */
	public ChartData<?> getDataByIndex(int index) {
		return parts[index];
	}

	private void collectDataSets() {
		dataSets.clear();
		for (ChartData<?> part : parts) {
			if (part != null) {
				dataSets.addAll(part.getDataSets());
			}
		}
	}

	@Override
	Highlight nearest(float x, int dataIndex) {
		Highlight best = null;
		for (int i = 0; i < parts.length; i++) {
			Highlight h = parts[i] == null ? null : parts[i].nearest(x, i);
			if (h != null && (best == null || Math.abs(h.getX() - x) < Math.abs(best.getX() - x))) {
				best = h;
			}
		}
		return best;
	}

	@Override
	public Entry getEntryForHighlight(Highlight h) {
		if (h == null || h.getDataIndex() < 0 || h.getDataIndex() >= parts.length || parts[h.getDataIndex()] == null) {
			return null;
		}
		return parts[h.getDataIndex()].getEntryForHighlight(h);
	}
}
