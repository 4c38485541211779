// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.b;

import java.util.ArrayList;

/** A titled list of category/value pairs (real name: CategorySeries), e.g. the slices of a pie. */
public class a_2 {
	private final String title;
	private final ArrayList<String> categories = new ArrayList<String>();
	private final ArrayList<Double> values = new ArrayList<Double>();

	public a_2(String title) {
		this.title = title;
	}

	/** Adds a value whose category is its 1-based position. */
	public void a(double value) {
		a(String.valueOf(values.size() + 1), value);
	}

	public void a(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	/** @return an XY series of the values, value i at x = i + 1 */
	public e b() {
		e series = new e(title, 0);
		for (int i = 0; i < values.size(); i++) {
			series.a(i + 1, values.get(i));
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
