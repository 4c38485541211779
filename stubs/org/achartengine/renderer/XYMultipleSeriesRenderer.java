// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of an XY chart, with one y axis per scale.
 * Bounds left unset (NaN) are taken from the data.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private String xTitle = "";
	private double xMin = Double.NaN;
	private double xMax = Double.NaN;
	private final String[] yTitles;
	private final double[] yMin;
	private final double[] yMax;
	private final int[] yLabelsColors;
	private final Paint.Align[] yLabelsAligns;
	private final Paint.Align[] yAxisAligns;
	private int axesColor = 0xFFCCCCCC;
	private int xLabelsColor = 0xFFCCCCCC;
	private int marginsColor;
	private int xLabels = 5;
	private int yLabels = 5;
	private float xLabelsAngle;
	private float pointSize = 3;
	private float labelsPadding;
	private double barSpacing;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private boolean showGridX;
	private boolean showGridY;
	private boolean clickEnabled;
	private NumberFormat xLabelFormat;
	private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
	private final Map<Double, String> yTextLabels = new LinkedHashMap<Double, String>();

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	/** @param scales the number of y scales */
	public XYMultipleSeriesRenderer(int scales) {
		yTitles = new String[scales];
		yMin = new double[scales];
		yMax = new double[scales];
		yLabelsColors = new int[scales];
		yLabelsAligns = new Paint.Align[scales];
		yAxisAligns = new Paint.Align[scales];
		Arrays.fill(yTitles, "");
		Arrays.fill(yMin, Double.NaN);
		Arrays.fill(yMax, Double.NaN);
		Arrays.fill(yLabelsColors, 0xFFCCCCCC);
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	/** Sets the y axis title of scale 0. */
	public void setYTitle(String title) {
		setYTitle(title, 0);
	}

	public void setYTitle(String title, int scale) {
		yTitles[scale] = title;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	/** Sets the lower y bound of scale 0. */
	public void setYAxisMin(double min) {
		setYAxisMin(min, 0);
	}

	/** Sets the upper y bound of scale 0. */
	public void setYAxisMax(double max) {
		setYAxisMax(max, 0);
	}

	public void setYAxisMin(double min, int scale) {
		yMin[scale] = min;
	}

	public void setYAxisMax(double max, int scale) {
		yMax[scale] = max;
	}

	/** Sets the bounds x min, x max, y min, y max (y of scale 0). */
	public void setRange(double[] range) {
		setXAxisMin(range[0]);
		setXAxisMax(range[1]);
		setYAxisMin(range[2]);
		setYAxisMax(range[3]);
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColors[scale] = color;
	}

	/** Sets the color around the plot area. */
	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	/** Sets the number of x labels. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	/** Sets the number of y labels. */
	public void setYLabels(int count) {
		yLabels = count;
	}

	public void setXLabelsAngle(float angle) {
		xLabelsAngle = angle;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	/** Sets the padding of the labels. */
	public void f(float padding) {
		labelsPadding = padding;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		yLabelsAligns[scale] = align;
	}

	/** Sets the side of the y axis of a scale. */
	public void setYAxisAlign(Paint.Align align, int scale) {
		yAxisAligns[scale] = align;
	}

	/** Sets whether the vertical grid lines are shown. */
	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	/** Sets whether the horizontal grid lines are shown. */
	public void setShowGridY(boolean show) {
		showGridY = show;
	}

	/** Sets whether a click selects a point. */
	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	public void setXLabelFormat(NumberFormat format) {
		xLabelFormat = format;
	}

	/** Puts a text label at x. */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** Puts a text label at y. */
	public void addYTextLabel(double y, String text) {
		yTextLabels.put(y, text);
	}

	public int getScalesCount() {
		return yMin.length;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public double getYAxisMin(int scale) {
		return yMin[scale];
	}

	public double getYAxisMax(int scale) {
		return yMax[scale];
	}

	public int getAxesColor() {
		return axesColor;
	}

	public float getPointSize() {
		return pointSize;
	}
}
