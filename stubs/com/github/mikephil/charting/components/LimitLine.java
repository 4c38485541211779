/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.components;

/**
 * A line drawn across the chart at a fixed axis value, with a label.
 */
public class LimitLine {

	private final float limit;
	private final String label;

	public LimitLine(float limit, String label) {
		this.limit = limit;
		this.label = label;
	}

	public float getLimit() {
		return limit;
	}

	public String getLabel() {
		return label;
	}

	/** Looks only; not kept. */
	public void setLineWidth(float width) {
	}

	/** Looks only; not kept. */
	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
	}

	/** Looks only; not kept. */
	public void setTextSize(float size) {
	}
}
