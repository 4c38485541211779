/*
 * Keeps the chart date window as epoch milliseconds in static fields: an outer range and a
 * selected span inside it. Every fragment built on this class reads and writes the same values.
 * initRange fills them from the measured data when a fragment is created.
 */
package com.tellaro.usage;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.prefs2.PreferenceStore;

public class DateRangeFragment extends BaseStatsFragment {
    protected static long rangeStart;
    protected static long rangeEnd;
    protected static long selectionStart;
    protected static long selectionEnd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRange();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);        
    }

    public long getSelectionStart() { return selectionStart;
    }

    public void initRange() {
        // Recomputes only on the first fill, while rangeStart is still zero or below, or when the
        // global state asks for a refresh; otherwise the values set earlier, possibly by another
        // fragment, are kept.
        if (databaseManager != null && (rangeStart<=0 || globalState!=null && globalState.needsRefresh())) {
            rangeEnd=DatabaseManager.getInstance().getLastDateMeasure();

            // range covers at most six days before the last measurement
            long lowerLimit = databaseManager.getFirstDateMeasure();
            // With the last measurement on day 10, the range starts on day 4, or on the first
            // measurement if that is later.
            long proposedRangeStart = rangeEnd - DateUtils.DAY_IN_MILLIS * 6;
            if (proposedRangeStart <= lowerLimit)
                rangeStart = lowerLimit;
            else
                rangeStart = proposedRangeStart;

            // With DAYS_INTERVAL 2 and the last measurement on day 10, the selection runs from day
            // 8 to day 10.
            selectionStart=rangeEnd - DateUtils.DAY_IN_MILLIS*PreferenceStore.getInt(getActivity(), "DAYS_INTERVAL");
            selectionEnd=rangeEnd;
        }
    }
}
