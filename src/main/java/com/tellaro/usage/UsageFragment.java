/*
 * Holds one date range in static fields that every usage fragment shares, and fills it from the
 * database on create when it is unset or globalState asks for a refresh.
 */
package com.tellaro.usage;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import com.tellaro.datalayer.DatabaseManager;

public class UsageFragment extends BaseStatsFragment {
	protected static long startTime = 0;
	protected static long endTime = 0;

	protected static long selectedDate;
	protected static long toDate;

	public void initDateRange() {
		if (databaseManager != null && (startTime <= 0 || (globalState != null && globalState.needsRefresh()))) {
			endTime = DatabaseManager.getInstance().getLastDateMeasure();
			long firstDate = databaseManager.getFirstDateMeasure();
			// The range starts seven days before the last measure but never before the first: with
			// the last on day 30 and the first on day 28, it starts on day 28.
			long lastWeek = endTime - (7 * DateUtils.DAY_IN_MILLIS);
			startTime = (lastWeek <= firstDate ? firstDate : lastWeek);
			toDate = UsageFragment.endTime;
			selectedDate = startTime;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDateRange();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
