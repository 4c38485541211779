// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.c;

import java.util.ArrayList;

/**
 * Settings shared by all charts (real name: DefaultRenderer) and the renderers of its series.
 * Setters keep what they are given; their meanings follow how the app uses them.
 */
public class b_2 {
	private final ArrayList<c_2> renderers = new ArrayList<c_2>();
	private String chartTitle = "";
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private int labelsColor = 0xFFCCCCCC;
	private int backgroundColor;
	private int[] margins = { 10, 10, 10, 10 };
	private boolean showLegend = true;
	private boolean zoomEnabled = true;
	private boolean showLabels = true;

	/** Adds the renderer of the next series. */
	public void a(c_2 renderer) {
		renderers.add(renderer);
	}

	/** @return the number of series renderers */
	public int c() {
		return renderers.size();
	}

	/** @return the series renderer at index */
	public c_2 a(int index) {
		return renderers.get(index);
	}

	/** Sets the chart title. */
	public void a(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	/** Sets the labels text size. */
	public void a(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	/** Sets the legend text size. */
	public void b(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	/** Sets the labels color. */
	public void f(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	/** Sets the background color. */
	public void b(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/** Sets the margins: top, left, bottom, right, in pixels. */
	public void a(int[] margins) {
		this.margins = margins;
	}

	/** Sets whether the legend is shown. */
	public void e(boolean showLegend) {
		this.showLegend = showLegend;
	}

	/** Sets whether zooming is allowed. */
	public void h(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	/** Sets whether labels are shown. */
	public void j(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int[] getMargins() {
		return margins;
	}
}
