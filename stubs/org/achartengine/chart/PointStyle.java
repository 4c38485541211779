// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.chart;

/** The mark drawn at each point. */
public enum PointStyle {
	CIRCLE, POINT
}
