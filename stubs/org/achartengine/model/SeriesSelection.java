// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.model;

/** The real-named selection; all of its work is in org.achartengine.b.c_2. */
public class SeriesSelection extends org.achartengine.b.c_2 {
	public SeriesSelection(int seriesIndex, int pointIndex, double xValue) {
		super(seriesIndex, pointIndex, xValue);
	}
}
