/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

/**
 * A bar chart view.
 */
public class BarChart extends BarLineChartBase<BarData> {

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Looks only; not kept. */
	public void setDrawBarShadow(boolean enabled) {
	}

	/** Looks only; not kept. */
	public void setDrawValueAboveBar(boolean enabled) {
	}

	/** Looks only; not kept. */
	public void setMaxVisibleValueCount(int count) {
	}
}
