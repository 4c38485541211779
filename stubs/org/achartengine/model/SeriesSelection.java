// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.model;

/** The point a touch fell on. */
public class SeriesSelection {
	private final int seriesIndex;
	private final int pointIndex;
	private final double xValue;

	public SeriesSelection(int seriesIndex, int pointIndex, double xValue) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
		this.xValue = xValue;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}

	public double getXValue() {
		return xValue;
	}
}
