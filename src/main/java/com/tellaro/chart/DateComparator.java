/*
 * Orders DatePoint objects by date, earliest first when ascending is true and latest first
 * otherwise; equal instants compare as 0.
 */
package com.tellaro.chart;

import java.util.Comparator;

public class DateComparator implements Comparator {
	boolean ascending;

	public DateComparator(boolean ascending) {
		this.ascending = ascending;
	}

	public int compareDates(DatePoint datapoint, DatePoint datapoint1) {
		if (ascending) {
			if (datapoint.getDate().isBefore(datapoint1.getDate()))
				return -1;
			if (datapoint.getDate().isEqual(datapoint1.getDate()))
				return 0;
			else
				return 1;
		}
		if (datapoint.getDate().isAfter(datapoint1.getDate()))
			return -1;
		if (datapoint.getDate().isEqual(datapoint1.getDate()))
			return 0;
		else
			return 1;

	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// Raw Comparator: any argument that is not a DatePoint fails the cast with
		// ClassCastException.
		return compareDates((DatePoint) lhs, (DatePoint) rhs);
	}
}
