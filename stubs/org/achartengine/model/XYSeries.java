// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An XY series: a title, the y scale it is drawn against, and its points in the order they were
 * added.
 */
public class XYSeries {
	private final String title;
	private final int scaleNumber;
	private final ArrayList<Double> xs = new ArrayList<Double>();
	private final ArrayList<Double> ys = new ArrayList<Double>();
	private final HashSet<Double> takenX = new HashSet<Double>();

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	/**
	 * The step added to an x that already holds a point, so that two points never share an x.
	 */
	protected double getPadding(double x) {
		return Math.ulp(x);
	}

	/** Adds a point; an x already taken is moved on by getPadding(x) until it is free. */
	public void add(double x, double y) {
		while (takenX.contains(x)) {
			double next = x + getPadding(x);
			if (next == x) {
				break;
			}
			x = next;
		}
		takenX.add(x);
		xs.add(x);
		ys.add(y);
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}
}
