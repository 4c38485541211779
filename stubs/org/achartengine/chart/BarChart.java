// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** A bar chart: every point of every series is a bar from the x axis. */
public class BarChart extends AbstractChart {
	/** How the bars of several series are placed. */
	public enum Type {
		STACKED
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	private String[] types() {
		String[] types = new String[dataset.getSeriesCount()];
		Arrays.fill(types, BAR);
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
}
