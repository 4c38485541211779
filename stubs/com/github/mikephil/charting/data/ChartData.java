/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of a chart, their counts and ranges, and the search for the entry nearest to an x
 * value that a tap uses.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

	protected final List<T> dataSets = new ArrayList<T>();

	protected ChartData() {
	}

	protected ChartData(List<T> sets) {
		if (sets != null) {
			dataSets.addAll(sets);
		}
	}

	public void addDataSet(T set) {
		dataSets.add(set);
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	/** @return the number of entries over all data sets */
	public int getEntryCount() {
		int count = 0;
		for (T set : dataSets) {
			count += set.getEntryCount();
		}
		return count;
	}

	public float getXMin() {
		float min = Float.MAX_VALUE;
		for (T set : dataSets) {
			if (set.getEntryCount() > 0) {
				min = Math.min(min, set.getXMin());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	public float getXMax() {
		float max = -Float.MAX_VALUE;
		for (T set : dataSets) {
			if (set.getEntryCount() > 0) {
				max = Math.max(max, set.getXMax());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}

	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T set : dataSets) {
			if (set.getEntryCount() > 0) {
				min = Math.min(min, set.getYMin());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T set : dataSets) {
			if (set.getEntryCount() > 0) {
				max = Math.max(max, set.getYMax());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}

	/** Gives every data set this formatter. */
	public void setValueFormatter(IValueFormatter formatter) {
		for (T set : dataSets) {
			set.setValueFormatter(formatter);
		}
	}

	/** Looks only; not kept. */
	public void setValueTextSize(float size) {
	}

	/** Looks only; not kept. */
	public void setValueTextColor(int color) {
	}

	/**
	 * @return the highlight of the entry whose x is nearest to x, over the data sets with
	 *         highlighting on (the first one wins a tie), or null when there is none
	 */
	public Highlight getHighlightNearest(float x) {
		return nearest(x, 0);
	}

	/** @return the entry a highlight made by getHighlightNearest points at, or null */
	public Entry getEntryForHighlight(Highlight h) {
		if (h == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= dataSets.size()) {
			return null;
		}
		T set = dataSets.get(h.getDataSetIndex());
		for (int i = 0; i < set.getEntryCount(); i++) {
			Entry e = set.getEntryForIndex(i);
			if (xOf(e, i) == h.getX() && e.getY() == h.getY()) {
				return e;
			}
		}
		return null;
	}

	Highlight nearest(float x, int dataIndex) {
		Highlight best = null;
		float bestDistance = Float.MAX_VALUE;
		for (int s = 0; s < dataSets.size(); s++) {
			T set = dataSets.get(s);
			if (!set.isHighlightEnabled()) {
				continue;
			}
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float distance = Math.abs(xOf(e, i) - x);
				if (best == null || distance < bestDistance) {
					bestDistance = distance;
					best = new Highlight(xOf(e, i), e.getY(), s, dataIndex);
				}
			}
		}
		return best;
	}

	/** The x that selection uses for the entry at index of its set. */
	float xOf(Entry e, int index) {
		return e.getX();
	}
}
