// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * A pie chart: one slice per value of a category series, clockwise from the top, slice i in the
 * color of series renderer i.
 */
public class PieChart extends AbstractChart {
	private final CategorySeries dataset;
	private final DefaultRenderer renderer;

	public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	private double total() {
		double total = 0;
		for (int i = 0; i < dataset.getItemCount(); i++) {
			total += Math.max(0, dataset.getValue(i));
		}
		return total;
	}

	private static RectF circle(RectF area) {
		float radius = Math.min(area.width(), area.height()) / 2;
		return new RectF(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius,
				area.centerY() + radius);
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		RectF oval = circle(drawBackground(canvas, renderer, x, y, width, height, paint));
		double total = total();
		float start = -90;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < dataset.getItemCount() && total > 0; i++) {
			float sweep = (float) (Math.max(0, dataset.getValue(i)) / total * 360);
			SimpleSeriesRenderer sr = seriesRenderer(renderer, i);
			paint.setColor(sr != null ? sr.getColor() : 0xFF0000FF);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}

	@Override
	public SeriesSelection getSeriesAndPointAt(float touchX, float touchY, int width, int height) {
		RectF oval = circle(plotArea(renderer, 0, 0, width, height));
		double dx = touchX - oval.centerX();
		double dy = touchY - oval.centerY();
		double total = total();
		if (total <= 0 || Math.hypot(dx, dy) > oval.width() / 2) {
			return null;
		}
		// Degrees clockwise from the top, like the slices.
		double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
		double end = 0;
		for (int i = 0; i < dataset.getItemCount(); i++) {
			end += Math.max(0, dataset.getValue(i)) / total * 360;
			if (angle < end) {
				return new SeriesSelection(0, i, i);
			}
		}
		return null;
	}
}
