// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.b;

/** The point a touch fell on (real name: SeriesSelection). */
public class c_2 {
	private final int seriesIndex;
	private final int pointIndex;
	private final double xValue;

	public c_2(int seriesIndex, int pointIndex, double xValue) {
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

	/** @return the x value of the point */
	public double c() {
		return xValue;
	}
}
