// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * An XY chart drawing each series as the type its definition names; a series without a definition
 * is drawn as a line.
 */
public class CombinedXYChart extends AbstractChart {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final XYCombinedChartDef[] definitions;

	public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			XYCombinedChartDef[] definitions) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.definitions = definitions;
	}

	private String[] types() {
		String[] types = new String[dataset.getSeriesCount()];
		Arrays.fill(types, LINE);
		for (XYCombinedChartDef definition : definitions) {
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

	/** Names the chart type ("Line", "Scatter"...) of one series. */
	public static class XYCombinedChartDef {
		private final String type;
		private final int seriesIndex;

		public XYCombinedChartDef(String type, int seriesIndex) {
			this.type = type;
			this.seriesIndex = seriesIndex;
		}
	}
}
