// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.c;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

/** How one XY series is drawn (real name: XYSeriesRenderer). */
public class e extends c_2 {
	private float lineWidth = 1;
	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillPoints;
	private boolean displayChartValues;
	private int chartValuesDistance;
	private float chartValuesTextSize;
	private final ArrayList<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

	/** Sets the line width. */
	public void a(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void a(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	/** Sets whether points are drawn filled. */
	public void a(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	/** Adds an area to fill along the line. */
	public void a(FillOutsideLine fill) {
		fills.add(fill);
	}

	/** Sets whether the values are written beside the points. */
	public void b(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	/** Sets the least distance between two written values. */
	public void b(int chartValuesDistance) {
		this.chartValuesDistance = chartValuesDistance;
	}

	/** Sets the text size of the written values. */
	public void c(float chartValuesTextSize) {
		this.chartValuesTextSize = chartValuesTextSize;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public List<FillOutsideLine> getFillOutsideLines() {
		return fills;
	}

	/** An area filled in one color between the line and the chart's bounds. */
	public static class FillOutsideLine {
		public enum Type {
			BOUNDS_ALL
		}

		private final Type type;
		private int color;

		public FillOutsideLine(Type type) {
			this.type = type;
		}

		/** Sets the fill color. */
		public void a(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}
}
