/*
 * Stand-in for the MPAndroidChart library (outside code that no registry serves).
 * Written from the calls in this app only; it is not the library's source.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * What chart data and charts read from a data set.
 */
public interface IDataSet<T extends Entry> {

	int getEntryCount();

	T getEntryForIndex(int index);

	String getLabel();

	int getColor();

	int getColor(int index);

	List<Integer> getColors();

	float getXMin();

	float getXMax();

	float getYMin();

	float getYMax();

	boolean isHighlightEnabled();

	YAxis.AxisDependency getAxisDependency();

	IValueFormatter getValueFormatter();

	void setValueFormatter(IValueFormatter formatter);
}
