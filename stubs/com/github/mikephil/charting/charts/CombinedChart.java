/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

/**
 * A chart view of line and scatter data together. A selection's getDataIndex() tells which data
 * the entry belongs to (0 line, 1 scatter).
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {

	public CombinedChart(Context context) {
		super(context);
	}

	public CombinedChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
