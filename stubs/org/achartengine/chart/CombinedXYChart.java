// Stand-in for the achartengine chart library (org.achartengine), written from this app's calls;
// it is not the library's source.
package org.achartengine.chart;

/**
 * Real name of org.achartengine.a.e; the app names only its chart definition, whose work is in
 * org.achartengine.a.e.a_2.
 */
public final class CombinedXYChart {
	private CombinedXYChart() {
	}

	public static class XYCombinedChartDef extends org.achartengine.a.e.a_2 {
		public XYCombinedChartDef(String type, int seriesIndex) {
			super(type, seriesIndex);
		}
	}
}
