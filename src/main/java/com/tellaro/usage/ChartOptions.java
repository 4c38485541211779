package com.tellaro.usage;

/**
 * Holds only the ChartEngine enum that ConsumptionLineChartFragment imports. Inside the pages the inherited
 * BaseStatsFragment.ChartEngine hides this import, so getChartEngine() compares with that one.
 */
public class ChartOptions {

	public enum ChartEngine {
		ACHARTENGINE,
		MPANDROIDCHART
	}
}
