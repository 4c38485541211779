// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine;

import android.content.Context;

/** Makes chart views (real name: ChartFactory). */
public class a_2 {
	protected a_2() {
	}

	/** @return a view of a pie chart */
	public static GraphicalView a(Context context, org.achartengine.model.CategorySeries dataset,
			org.achartengine.renderer.DefaultRenderer renderer) {
		return new GraphicalView(context, new org.achartengine.a.h(dataset, renderer));
	}

	/** @return a view of a bar chart */
	public static GraphicalView a(Context context, org.achartengine.model.XYMultipleSeriesDataset dataset,
			org.achartengine.renderer.XYMultipleSeriesRenderer renderer, org.achartengine.a.b_2.a_2 type) {
		return new GraphicalView(context, new org.achartengine.a.b_2(dataset, renderer, type));
	}
}
