// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.c;

/** How one series is drawn (real name: SimpleSeriesRenderer): its color. */
public class c_2 {
	private int color = 0xFF0000FF;

	/** Sets the color. */
	public void a(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
