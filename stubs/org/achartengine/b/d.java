// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.b;

import java.util.ArrayList;

/** A set of XY series (real name: XYMultipleSeriesDataset). */
public class d {
	private final ArrayList<e> series = new ArrayList<e>();

	/** Adds a series. */
	public void a(e s) {
		series.add(s);
	}

	/** @return the number of series */
	public int a() {
		return series.size();
	}

	public e getSeriesAt(int index) {
		return series.get(index);
	}
}
