/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with its colours, axis side, value formatter and whether a tap may
 * select its entries.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

	private final List<T> entries;
	private final String label;
	private final List<Integer> colors = new ArrayList<Integer>();
	private boolean highlightEnabled = true;
	private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
	private IValueFormatter valueFormatter;

	protected DataSet(List<T> entries, String label) {
		this.entries = entries == null ? new ArrayList<T>() : new ArrayList<T>(entries);
		this.label = label;
		colors.add(Color.GRAY);
	}

	@Override
	public int getEntryCount() {
		return entries.size();
	}

	@Override
	public T getEntryForIndex(int index) {
		return entries.get(index);
	}

	@Override
	public String getLabel() {
		return label;
	}

	/** Gives the set one colour. */
	public void setColor(int color) {
		colors.clear();
		colors.add(color);
	}

	/** Gives the entries colours in turn; an empty list keeps the present colours. */
	public void setColors(List<Integer> newColors) {
		if (newColors != null && !newColors.isEmpty()) {
			colors.clear();
			colors.addAll(newColors);
		}
	}

	@Override
	public int getColor() {
		return colors.get(0);
	}

	/** @return the colour of the entry at index, the colours taken in turn */
	@Override
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	@Override
	public List<Integer> getColors() {
		return colors;
	}

	@Override
	public float getXMin() {
		float min = Float.MAX_VALUE;
		for (T e : entries) {
			min = Math.min(min, e.getX());
		}
		return entries.isEmpty() ? 0f : min;
	}

	@Override
	public float getXMax() {
		float max = -Float.MAX_VALUE;
		for (T e : entries) {
			max = Math.max(max, e.getX());
		}
		return entries.isEmpty() ? 0f : max;
	}

	@Override
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T e : entries) {
			min = Math.min(min, e.getY());
		}
		return entries.isEmpty() ? 0f : min;
	}

	@Override
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T e : entries) {
			max = Math.max(max, e.getY());
		}
		return entries.isEmpty() ? 0f : max;
	}

	/** A set with highlighting off is skipped when a tap selects the nearest entry. */
	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	@Override
	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		axisDependency = dependency;
	}

	@Override
	public YAxis.AxisDependency getAxisDependency() {
		return axisDependency;
	}

	@Override
	public void setValueFormatter(IValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** @return the formatter given, or null when none was given */
	@Override
	public IValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	/** Looks only; not kept. */
	public void setValueTextColor(int color) {
	}

	/** Looks only; not kept. */
	public void setValueTextSize(float size) {
	}

	/** Looks only; not kept. */
	public void setDrawValues(boolean enabled) {
	}
}
