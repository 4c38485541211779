// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.renderer;

/** The real-named XY renderer; all of its work is in org.achartengine.c.d. */
public class XYMultipleSeriesRenderer extends org.achartengine.c.d {
}
