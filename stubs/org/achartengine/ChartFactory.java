// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine;

import android.content.Context;

/** The real-named chart factory; the bar and pie views come from org.achartengine.a_2. */
public final class ChartFactory extends a_2 {
	private ChartFactory() {
	}

	/** @return a view drawing each series as the type its definition names */
	public static GraphicalView getCombinedXYChartView(Context context, org.achartengine.model.XYMultipleSeriesDataset dataset,
			org.achartengine.renderer.XYMultipleSeriesRenderer renderer, org.achartengine.a.e.a_2[] definitions) {
		return new GraphicalView(context, new org.achartengine.a.e(dataset, renderer, definitions));
	}
}
