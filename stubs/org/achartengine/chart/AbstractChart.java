// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A chart that draws itself plainly into a rectangle. Also holds the drawing shared by the XY
 * charts.
 */
public abstract class AbstractChart {
	protected static final String LINE = "Line";
	protected static final String SCATTER = "Scatter";
	protected static final String BAR = "Bar";
	/** How far, in pixels, a touch may fall from a point and still select it. */
	private static final float TOUCH_RADIUS = 30;

	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/** @return the point drawn under (touchX, touchY) in a width x height chart, or null */
	public abstract SeriesSelection getSeriesAndPointAt(float touchX, float touchY, int width, int height);

	/** @return the area inside the renderer's margins (top, left, bottom, right) */
	protected static RectF plotArea(DefaultRenderer renderer, int x, int y, int width, int height) {
		int[] m = renderer.getMargins();
		RectF area = new RectF(x + m[1], y + m[0], x + width - m[3], y + height - m[2]);
		return area.width() > 0 && area.height() > 0 ? area : new RectF(x, y, x + width, y + height);
	}

	/** Fills the whole rectangle with the background color and returns the plot area. */
	protected static RectF drawBackground(Canvas canvas, DefaultRenderer renderer, int x, int y,
			int width, int height, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getBackgroundColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		return plotArea(renderer, x, y, width, height);
	}

	/** @return the renderer of series i, or null when the renderer has none for it */
	protected static SimpleSeriesRenderer seriesRenderer(DefaultRenderer renderer, int i) {
		return i < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(i) : null;
	}

	/** Double.MAX_VALUE marks a point without a value. */
	private static boolean hasValue(double y) {
		return y != Double.MAX_VALUE && !Double.isNaN(y);
	}

	/** Draws axes and every series of an XY dataset, each as its type (LINE, SCATTER or BAR). */
	protected static void drawXY(Canvas canvas, RectF area, XYMultipleSeriesDataset data,
			XYMultipleSeriesRenderer renderer, String[] types, Paint paint) {
		Plot plot = new Plot(area, data, renderer);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
		for (int i = 0; i < data.getSeriesCount(); i++) {
			XYSeries s = data.getSeriesAt(i);
			SimpleSeriesRenderer sr = seriesRenderer(renderer, i);
			XYSeriesRenderer xr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : null;
			int scale = plot.scale(s);
			paint.setColor(sr != null ? sr.getColor() : 0xFF0000FF);
			paint.setStrokeWidth(xr != null ? xr.getLineWidth() : 1);
			Path line = new Path();
			Path fill = new Path();
			boolean open = false;
			float firstX = 0, lastX = 0;
			for (int p = 0; p <= s.getItemCount(); p++) {
				boolean valid = p < s.getItemCount() && hasValue(s.getY(p));
				if (!valid) {
					if (open && xr != null && !xr.getFillOutsideLines().isEmpty()) {
						fill.lineTo(lastX, area.bottom);
						fill.lineTo(firstX, area.bottom);
						fill.close();
					}
					open = false;
					continue;
				}
				float px = plot.x(s.getX(p));
				float py = plot.y(s.getY(p), scale);
				if (BAR.equals(types[i])) {
					float half = plot.barWidth() / 2;
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(px - half, py, px + half, area.bottom, paint);
					continue;
				}
				if (!open) {
					line.moveTo(px, py);
					fill.moveTo(px, area.bottom);
					firstX = px;
				}
				line.lineTo(px, py);
				fill.lineTo(px, py);
				lastX = px;
				open = true;
				PointStyle style = xr != null ? xr.getPointStyle() : PointStyle.POINT;
				if (SCATTER.equals(types[i]) || style == PointStyle.CIRCLE) {
					paint.setStyle(xr != null && !xr.isFillPoints() ? Paint.Style.STROKE : Paint.Style.FILL);
					canvas.drawCircle(px, py, style == PointStyle.CIRCLE ? renderer.getPointSize() : 1.5f, paint);
				}
			}
			if (LINE.equals(types[i])) {
				if (xr != null) {
					for (XYSeriesRenderer.FillOutsideLine f : xr.getFillOutsideLines()) {
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(f.getColor());
						canvas.drawPath(fill, paint);
					}
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(sr != null ? sr.getColor() : 0xFF0000FF);
				canvas.drawPath(line, paint);
			}
		}
	}

	/** @return the nearest point to the touch: within the bar for bars, within a radius otherwise */
	protected static SeriesSelection selectXY(RectF area, XYMultipleSeriesDataset data,
			XYMultipleSeriesRenderer renderer, String[] types, float touchX, float touchY) {
		Plot plot = new Plot(area, data, renderer);
		SeriesSelection best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < data.getSeriesCount(); i++) {
			XYSeries s = data.getSeriesAt(i);
			for (int p = 0; p < s.getItemCount(); p++) {
				if (!hasValue(s.getY(p))) {
					continue;
				}
				float dx = plot.x(s.getX(p)) - touchX;
				float dy = plot.y(s.getY(p), plot.scale(s)) - touchY;
				boolean bar = BAR.equals(types[i]);
				double distance = bar ? Math.abs(dx) : Math.hypot(dx, dy);
				boolean near = bar ? distance <= plot.barWidth() / 2 && touchY >= area.top && touchY <= area.bottom
						: distance <= TOUCH_RADIUS;
				if (near && distance < bestDistance) {
					bestDistance = distance;
					best = new SeriesSelection(i, p, s.getX(p));
				}
			}
		}
		return best;
	}

	/** Where the values of an XY dataset fall in a plot area. */
	private static final class Plot {
		private final RectF area;
		private final int scales;
		private final double minX, maxX;
		private final double[] minY, maxY;
		private final int maxPoints;

		Plot(RectF area, XYMultipleSeriesDataset data, XYMultipleSeriesRenderer renderer) {
			this.area = area;
			scales = renderer.getScalesCount();
			double loX = Double.MAX_VALUE, hiX = -Double.MAX_VALUE;
			double[] loY = new double[scales], hiY = new double[scales];
			java.util.Arrays.fill(loY, Double.MAX_VALUE);
			java.util.Arrays.fill(hiY, -Double.MAX_VALUE);
			int points = 0;
			for (int i = 0; i < data.getSeriesCount(); i++) {
				XYSeries s = data.getSeriesAt(i);
				int scale = scale(s);
				points = Math.max(points, s.getItemCount());
				for (int p = 0; p < s.getItemCount(); p++) {
					loX = Math.min(loX, s.getX(p));
					hiX = Math.max(hiX, s.getX(p));
					if (hasValue(s.getY(p))) {
						loY[scale] = Math.min(loY[scale], s.getY(p));
						hiY[scale] = Math.max(hiY[scale], s.getY(p));
					}
				}
			}
			maxPoints = points;
			double[] x = bounds(renderer.getXAxisMin(), renderer.getXAxisMax(), loX, hiX);
			minX = x[0];
			maxX = x[1];
			minY = new double[scales];
			maxY = new double[scales];
			for (int k = 0; k < scales; k++) {
				double[] y = bounds(renderer.getYAxisMin(k), renderer.getYAxisMax(k), loY[k], hiY[k]);
				minY[k] = y[0];
				maxY[k] = y[1];
			}
		}

		/** The renderer's bounds where set, else the data's; never an empty span. */
		private static double[] bounds(double setMin, double setMax, double dataMin, double dataMax) {
			boolean noData = dataMin > dataMax;
			double min = !Double.isNaN(setMin) ? setMin : noData ? 0 : dataMin;
			double max = !Double.isNaN(setMax) ? setMax : noData ? 1 : dataMax;
			return new double[] { min, max > min ? max : min + 1 };
		}

		int scale(XYSeries s) {
			return Math.max(0, Math.min(s.getScaleNumber(), scales - 1));
		}

		float x(double value) {
			return area.left + (float) ((value - minX) / (maxX - minX) * area.width());
		}

		float y(double value, int scale) {
			return area.bottom - (float) ((value - minY[scale]) / (maxY[scale] - minY[scale]) * area.height());
		}

		float barWidth() {
			return area.width() / Math.max(1, maxPoints) / 2;
		}
	}
}
