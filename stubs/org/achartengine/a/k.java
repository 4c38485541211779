// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.a;

import org.achartengine.chart.PointStyle;

/** The obfuscated name of PointStyle, through which the app reaches its constants. */
public final class k {
	public static final PointStyle CIRCLE = PointStyle.CIRCLE;

	private k() {
	}
}
