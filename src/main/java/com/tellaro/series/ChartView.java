/*
 * Wraps aChartEngine's GraphicalView to show an AbstractChart as an Android view, adding no
 * behaviour.
 */
package com.tellaro.series;

import android.content.Context;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;

public class ChartView extends GraphicalView {

	/**
	 * Builds a new aChartEngine chart view.
	 */
	public ChartView(Context context, AbstractChart chart) {
		super(context, chart);
	}


}
