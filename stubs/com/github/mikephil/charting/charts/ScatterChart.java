/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

/**
 * A scatter chart view; its entries are drawn as points.
 */
public class ScatterChart extends BarLineChartBase<ScatterData> {

	/** Point shapes. */
	public enum ScatterShape {
		CROSS
	}

	public ScatterChart(Context context) {
		super(context);
	}

	public ScatterChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
