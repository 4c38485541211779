// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.a;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;

import org.achartengine.model.SeriesSelection;

/**
 * An XY chart drawing each series as the type its definition names (real name: CombinedXYChart);
 * a series without a definition is drawn as a line.
 */
public class e extends org.achartengine.a.a_2 {
	private final org.achartengine.model.XYMultipleSeriesDataset dataset;
	private final org.achartengine.renderer.XYMultipleSeriesRenderer renderer;
	private final a_2[] definitions;

	public e(org.achartengine.model.XYMultipleSeriesDataset dataset, org.achartengine.renderer.XYMultipleSeriesRenderer renderer, a_2[] definitions) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.definitions = definitions;
	}

	public org.achartengine.model.XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	private String[] types() {
		String[] types = new String[dataset.getSeriesCount()];
		Arrays.fill(types, LINE);
		for (a_2 definition : definitions) {
			if (definition.seriesIndex < types.length) {
				types[definition.seriesIndex] = definition.type;
			}
		}
		return types;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		drawXY(canvas, drawBackground(canvas, renderer, x, y, width, height, paint), dataset, renderer,
				types(), paint);
	}

	@Override
	public SeriesSelection getSeriesAndPointAt(float touchX, float touchY, int width, int height) {
		return selectXY(plotArea(renderer, 0, 0, width, height), dataset, renderer, types(), touchX, touchY);
	}

	/** Names the chart type ("Line", "Scatter"...) of one series (real name: XYCombinedChartDef). */
	public static class a_2 {
		private final String type;
		private final int seriesIndex;

		public a_2(String type, int seriesIndex) {
			this.type = type;
			this.seriesIndex = seriesIndex;
		}
	}
}
