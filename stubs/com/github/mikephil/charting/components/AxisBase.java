/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its fixed minimum and maximum (NaN while not set), limit lines and label formatter.
 */
public abstract class AxisBase extends ComponentBase {

	private float axisMinValue = Float.NaN;
	private float axisMaxValue = Float.NaN;
	private final List<LimitLine> limitLines = new ArrayList<LimitLine>();
	private IAxisValueFormatter valueFormatter;

	public void setAxisMinValue(float min) {
		axisMinValue = min;
	}

	public void setAxisMaxValue(float max) {
		axisMaxValue = max;
	}

	/** @return the minimum set with setAxisMinValue, or NaN when none was set */
	public float getAxisMinValue() {
		return axisMinValue;
	}

	/** @return the maximum set with setAxisMaxValue, or NaN when none was set */
	public float getAxisMaxValue() {
		return axisMaxValue;
	}

	public void addLimitLine(LimitLine line) {
		limitLines.add(line);
	}

	public void removeAllLimitLines() {
		limitLines.clear();
	}

	public List<LimitLine> getLimitLines() {
		return limitLines;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** @return the formatter given, or null when none was given */
	public IAxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	/** Looks only; not kept. */
	public void setDrawGridLines(boolean enabled) {
	}
}
