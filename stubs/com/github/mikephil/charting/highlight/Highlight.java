/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.highlight;

/**
 * A selected entry: its x and y, the index of its data set and the index of its data within
 * combined data (0 for charts with one kind of data).
 */
public class Highlight {

	private final float x;
	private final float y;
	private final int dataSetIndex;
	private final int dataIndex;

	public Highlight(float x, float y, int dataSetIndex) {
		this(x, y, dataSetIndex, 0);
	}

	public Highlight(float x, float y, int dataSetIndex, int dataIndex) {
		this.x = x;
		this.y = y;
		this.dataSetIndex = dataSetIndex;
		this.dataIndex = dataIndex;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}

	public int getDataIndex() {
		return dataIndex;
	}
}
