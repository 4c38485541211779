// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.c;

import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of an XY chart (real name: XYMultipleSeriesRenderer), with one y axis per scale.
 * Bounds left unset (NaN) are taken from the data.
 */
public class d extends b_2 {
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

	public d() {
		this(1);
	}

	/** @param scales the number of y scales */
	public d(int scales) {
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

	/** Sets the x axis title. */
	public void b(String title) {
		xTitle = title;
	}

	/** Sets the y axis title of scale 0. */
	public void c(String title) {
		a(title, 0);
	}

	/** Sets the y axis title of a scale. */
	public void a(String title, int scale) {
		yTitles[scale] = title;
	}

	/** Sets the lower x bound. */
	public void a(double min) {
		xMin = min;
	}

	/** Sets the upper x bound. */
	public void b(double max) {
		xMax = max;
	}

	/** Sets the lower y bound of scale 0. */
	public void c(double min) {
		c(min, 0);
	}

	/** Sets the upper y bound of scale 0. */
	public void d(double max) {
		d(max, 0);
	}

	/** Sets the lower y bound of a scale. */
	public void c(double min, int scale) {
		yMin[scale] = min;
	}

	/** Sets the upper y bound of a scale. */
	public void d(double max, int scale) {
		yMax[scale] = max;
	}

	/** Sets the bounds x min, x max, y min, y max (y of scale 0). */
	public void a(double[] range) {
		a(range[0]);
		b(range[1]);
		c(range[2]);
		d(range[3]);
	}

	/** Sets the axes color. */
	public void c(int color) {
		axesColor = color;
	}

	/** Sets the x labels color. */
	public void z(int color) {
		xLabelsColor = color;
	}

	/** Sets the y labels color of a scale. */
	public void a(int scale, int color) {
		yLabelsColors[scale] = color;
	}

	/** Sets the color around the plot area. */
	public void u(int color) {
		marginsColor = color;
	}

	/** Sets the number of x labels. */
	public void r(int count) {
		xLabels = count;
	}

	/** Sets the number of y labels. */
	public void t(int count) {
		yLabels = count;
	}

	/** Sets the angle of the x labels. */
	public void d(float angle) {
		xLabelsAngle = angle;
	}

	/** Sets the point size. */
	public void e(float size) {
		pointSize = size;
	}

	/** Sets the padding of the labels. */
	public void f(float padding) {
		labelsPadding = padding;
	}

	/** Sets the spacing between bars. */
	public void e(double spacing) {
		barSpacing = spacing;
	}

	/** Sets the alignment of the x labels. */
	public void a(Paint.Align align) {
		xLabelsAlign = align;
	}

	/** Sets the alignment of the y labels of a scale. */
	public void a(Paint.Align align, int scale) {
		yLabelsAligns[scale] = align;
	}

	/** Sets the side of the y axis of a scale. */
	public void b(Paint.Align align, int scale) {
		yAxisAligns[scale] = align;
	}

	/** Sets whether the vertical grid lines are shown. */
	public void f(boolean show) {
		showGridX = show;
	}

	/** Sets whether the horizontal grid lines are shown. */
	public void g(boolean show) {
		showGridY = show;
	}

	/** Sets whether a click selects a point. */
	public void i(boolean enabled) {
		clickEnabled = enabled;
	}

	/** Sets the format of the x labels. */
	public void a(NumberFormat format) {
		xLabelFormat = format;
	}

	/** Puts a text label at x. */
	public void a(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** Puts a text label at y. */
	public void b(double y, String text) {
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
