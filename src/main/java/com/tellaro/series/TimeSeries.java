/*
 * Chart series whose X values are DateTime instants stored as epoch milliseconds.
 */
package com.tellaro.series;

import org.achartengine.model.XYSeries;
import org.joda.time.DateTime;

public class TimeSeries extends XYSeries {
	public TimeSeries(String title, int scaleNumber) {
		super(title, scaleNumber);
	}

	/**
	 * XYSeries shifts a repeated X by this padding, so a duplicate timestamp moves on by one
	 * millisecond.
	 */
	@Override
	protected double getPadding(double value) {
		return 1;
	}

	public synchronized void addPoint(DateTime x, double y) {
		super.add(x.getMillis(), y);
	}
}
