package com.tellaro.series;

import org.achartengine.b.e;
import org.joda.time.DateTime;

public class TimeSeries extends e {
	public TimeSeries(String title, int scaleNumber) {
		super(title, scaleNumber);
	}

	@Override
	protected double a(double value) {
		return 1;
	}

	/**
	 * Stores the point with its date converted to epoch milliseconds.
	 */
	public synchronized void addPoint(DateTime x, double y) {
		super.a(x.getMillis(), y);
	}
}
