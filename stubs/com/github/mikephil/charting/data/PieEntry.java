/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.data;

/**
 * One pie slice: its value (kept as y) and its label. Its x is 0; selection uses the slice index.
 */
public class PieEntry extends Entry {

	private final String label;

	public PieEntry(float value, String label) {
		super(0f, value);
		this.label = label;
	}

	public float getValue() {
		return getY();
	}

	public String getLabel() {
		return label;
	}
}
