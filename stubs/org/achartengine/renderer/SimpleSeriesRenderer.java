// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.renderer;

/** How one series is drawn: its color. */
public class SimpleSeriesRenderer {
	private int color = 0xFF0000FF;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
