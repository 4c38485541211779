/*
 * Helpers for the chart code: one draws a view into a bitmap of a given size, and the other aligns
 * two date/value series on the union of their dates. The alignment gives null values to dates a
 * series lacks and sorts each result by date, so both series share one X axis.
 */
package com.tellaro.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;

public class ChartUtils {

	/**
	 * Render the aChartEngine view to a bitmap.
	 */
	public static Bitmap renderViewToBitmap(Context context, View view,
			int width, int height) {

		// The drawing cache must be on before buildDrawingCache; it is switched off again after
		// the scaled copy is made.
		view.setDrawingCacheEnabled(true);

		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Laying out at the requested size fixes the bounds the cache is drawn at.
		view.layout(0, 0, width, height);

		view.buildDrawingCache(true);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), width, height, false);
		view.setDrawingCacheEnabled(false);

		return scaledBitmap;
	}

	/**
	 * Returns four lists: the dates and values of series 1, then of series 2. Example: dates1
	 * t1,t3 with values 80,70 and dates2 t2,t3 with values 1,2 give t1,t2,t3 / 80,null,70 /
	 * t1,t2,t3 / null,1,2.
	 */
	public static ArrayList<List> buildSeriesLists(ArrayList<DateTime> dates1,
			ArrayList<Double> values1, ArrayList<DateTime> dates2,
			ArrayList<Double> values2) {
		ArrayList<List> chartdatalist = new ArrayList<List>();
		List<DateTime> dates1filled = new ArrayList<DateTime>();
		List<Double> values1filled = new ArrayList<Double>();
		List<DateTime> dates2filled = new ArrayList<DateTime>();
		List<Double> values2filled = new ArrayList<Double>();
		for (DatePoint datePoint : mergeSeriesPoints(dates1, values1, dates2)) {
			dates1filled.add(datePoint.getDate());
			values1filled.add(datePoint.getValue());
		}

		List<DatePoint> newseries2 = mergeSeriesPoints(dates2, values2, dates1);
		for (DatePoint datePoint : newseries2) {
			dates2filled.add(datePoint.getDate());
			values2filled.add(datePoint.getValue());
		}

		// Clears only the temporary list; the returned lists are separate copies.
		newseries2.clear();
		chartdatalist.add(dates1filled);
		chartdatalist.add(values1filled);
		chartdatalist.add(dates2filled);
		chartdatalist.add(values2filled);
		return chartdatalist;
	}

	private static List<DatePoint> mergeSeriesPoints(ArrayList<DateTime> dates1,
			ArrayList<Double> values1, ArrayList<DateTime> dates2) {
		HashSet<DateTime> set1 = new HashSet<DateTime>();
		List<DatePoint> newseries = new ArrayList<DatePoint>();
		set1.clear();
		newseries.clear();
		// values1 must be at least as long as dates1; duplicate dates in dates1 are all kept.
		for (int i = 0; i < dates1.size(); i++) {
			set1.add(dates1.get(i));
			DatePoint datepoint = new DatePoint();
			datepoint.setDate(dates1.get(i));
			datepoint.setValue(values1.get(i));
			newseries.add(datepoint);

		}
		// Dates only present in the other series get an empty value
		for (int i = 0; i < dates2.size(); i++) {
			// set1.add returns false for a date already seen, so each missing date is added once.
			if (set1.add(dates2.get(i))) {
				DatePoint datepoint = new DatePoint();
				datepoint.setDate(dates2.get(i));
				datepoint.setValue(null);
				newseries.add(datepoint);
			}
		}

		// Collections.sort is stable, so points with equal dates keep their insertion order.
		Collections.sort(newseries, new DateComparator(true));
		return newseries;
	}
}
