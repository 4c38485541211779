// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

/** How one XY series is drawn. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float lineWidth = 1;
	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillPoints;
	private boolean displayChartValues;
	private int chartValuesDistance;
	private float chartValuesTextSize;
	private final ArrayList<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	/** Sets whether points are drawn filled. */
	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	/** Adds an area to fill along the line. */
	public void addFillOutsideLine(FillOutsideLine fill) {
		fills.add(fill);
	}

	/** Sets whether the values are written beside the points. */
	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	/** Sets the least distance between two written values. */
	public void setDisplayChartValuesDistance(int chartValuesDistance) {
		this.chartValuesDistance = chartValuesDistance;
	}

	/** Sets the text size of the written values. */
	public void setChartValuesTextSize(float chartValuesTextSize) {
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

		public void setColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}
}
