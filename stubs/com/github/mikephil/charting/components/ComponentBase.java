/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.components;

/**
 * Common part of axes and legend: whether the component is shown.
 */
public abstract class ComponentBase {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Looks only; not kept. */
	public void setTextColor(int color) {
	}
}
