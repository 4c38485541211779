// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.model;

/** The real-named XY dataset; all of its work is in org.achartengine.b.d. */
public class XYMultipleSeriesDataset extends org.achartengine.b.d {
}
