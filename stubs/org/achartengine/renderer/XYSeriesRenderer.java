// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.renderer;

/** The real-named XY series renderer; all of its work is in org.achartengine.c.e. */
public class XYSeriesRenderer extends org.achartengine.c.e {
}
