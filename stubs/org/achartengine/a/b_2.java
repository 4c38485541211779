// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.a;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;

import org.achartengine.model.SeriesSelection;

/** A bar chart (real name: BarChart): every point of every series is a bar from the x axis. */
public class b_2 extends org.achartengine.a.a_2 {
	/** How the bars of several series are placed (real name: BarChart.Type). */
	public enum a_2 {
		STACKED
	}

	private final org.achartengine.model.XYMultipleSeriesDataset dataset;
	private final org.achartengine.renderer.XYMultipleSeriesRenderer renderer;
	private final a_2 type;

	public b_2(org.achartengine.model.XYMultipleSeriesDataset dataset, org.achartengine.renderer.XYMultipleSeriesRenderer renderer, a_2 type) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	public org.achartengine.model.XYMultipleSeriesDataset getDataset() {
		return dataset;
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
