// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.renderer;

import java.util.ArrayList;

/**
 * Settings shared by all charts and the renderers of its series.
 * Setters keep what they are given; their meanings follow how the app uses them.
 */
public class DefaultRenderer {
	private final ArrayList<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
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
	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/** Sets the margins: top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int[] getMargins() {
		return margins;
	}
}
