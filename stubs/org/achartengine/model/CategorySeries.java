// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.model;

import java.util.ArrayList;

/** A titled list of category/value pairs, e.g. the slices of a pie. */
public class CategorySeries {
	private final String title;
	private final ArrayList<String> categories = new ArrayList<String>();
	private final ArrayList<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	/** Adds a value whose category is its 1-based position. */
	public void add(double value) {
		add(String.valueOf(values.size() + 1), value);
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	/** @return an XY series of the values, value i at x = i + 1 */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title, 0);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}

	public int getItemCount() {
		return values.size();
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
