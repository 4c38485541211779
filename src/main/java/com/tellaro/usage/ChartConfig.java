package com.tellaro.usage;

/**
 * Holds only the ChartEngine enum that UsageChartFragment2 imports. Inside the pages the inherited
 * BaseStatsFragment.ChartEngine hides this import, so getChartEngine() compares with that one.
 */
public class ChartConfig {

	public enum ChartEngine {
		ACHARTENGINE,
		MPANDROIDCHART
	}
}
