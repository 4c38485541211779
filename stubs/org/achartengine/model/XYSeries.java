// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.model;

/** The real-named XY series; all of its work is in org.achartengine.b.e. */
public class XYSeries extends org.achartengine.b.e {
	public XYSeries(String title, int scaleNumber) {
		super(title, scaleNumber);
	}
}
