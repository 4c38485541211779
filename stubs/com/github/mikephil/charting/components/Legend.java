/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.components;

/**
 * The legend of a chart; the stand-in keeps only whether it is shown.
 */
public class Legend extends ComponentBase {

	public enum LegendPosition {
		BELOW_CHART_LEFT
	}

	public enum LegendForm {
		SQUARE, CIRCLE
	}

	public enum LegendOrientation {
		HORIZONTAL
	}

	/** Looks only; not kept. */
	public void setPosition(LegendPosition position) {
	}

	/** Looks only; not kept. */
	public void setForm(LegendForm form) {
	}

	/** Looks only; not kept. */
	public void setOrientation(LegendOrientation orientation) {
	}

	/** Looks only; not kept. */
	public void setFormSize(float size) {
	}

	/** Looks only; not kept. */
	public void setTextSize(float size) {
	}

	/** Looks only; not kept. */
	public void setXEntrySpace(float space) {
	}

	/** Looks only; not kept. */
	public void setWordWrapEnabled(boolean enabled) {
	}
}
