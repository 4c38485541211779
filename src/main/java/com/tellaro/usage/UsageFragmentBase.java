/*
 * Computes a default outer range and visible window from the stored measurements. The values go
 * into static fields that every subclass instance shares. The range covers the last week before
 * the last measurement, and starts no earlier than the first measurement. The window covers the
 * last USAGE_INTERVAL days. onCreate runs this before subclasses build their views.
 */
package com.tellaro.usage;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import com.tellaro.prefs2.PreferenceStore;

public class UsageFragmentBase extends BaseStatsFragment {


	protected static long rangeStart, rangeEnd, viewStart, viewEnd;



	public void initDefaultRange() {
		if (databaseManager == null) return;
		// Recomputed only while rangeStart is unset (<= 0) or globalState asks for a refresh;
		// otherwise earlier values carry over.
		if ((rangeStart <= 0) || ( (globalState != null) && (globalState.needsRefresh()))) {
			rangeEnd = databaseManager.getLastDateMeasure();
			long lowerLimit = databaseManager.getFirstDateMeasure();
			
			// one week before the last measurement
			long proposedRangeStart = rangeEnd - DateUtils.WEEK_IN_MILLIS;
			if (proposedRangeStart <= lowerLimit) rangeStart = lowerLimit;
			else rangeStart = proposedRangeStart;
			viewEnd = rangeEnd;
			// With USAGE_INTERVAL 3, viewStart is three days before the last measurement; it is
			// not clamped to rangeStart.
			viewStart = viewEnd - (DateUtils.DAY_IN_MILLIS * PreferenceStore.getInt(getActivity(), "USAGE_INTERVAL"));
			
		}

		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDefaultRange();

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	  super.onViewCreated(view, savedInstanceState); 
	
}
	
	
	
}
