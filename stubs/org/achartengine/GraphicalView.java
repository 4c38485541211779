// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine;

import android.content.Context;

/** The real-named chart view; all of its work is in org.achartengine.b_2. */
public class GraphicalView extends b_2 {
	public GraphicalView(Context context, org.achartengine.a.a_2 chart) {
		super(context, chart);
	}
}
