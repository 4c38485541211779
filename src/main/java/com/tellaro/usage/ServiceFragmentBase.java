/*
 * Keeps the time window that the service statistics fragments share, and fills it with a default.
 * The four static fields hold a full range and a narrower visible view in epoch milliseconds, and
 * every instance of every subclass sees the same values. initDefaultRange, called from onCreate,
 * writes them only when the database manager exists and either the range is unset or a refresh is
 * due.
 */
package com.tellaro.usage;

import android.os.Bundle;
import android.view.View;

import com.tellaro.prefs2.PreferenceStore;

public class ServiceFragmentBase extends BaseStatsFragment {
    protected static long rangeStart;
    protected static long rangeEnd;
    protected static long viewStart;
    protected static long viewEnd;

    // defaults to the last day of service data, viewing the configured interval before its end
    public void initDefaultRange(){
        if ((null!=databaseManager)&&((rangeStart<=0)||(globalState!=null&&globalState.needsRefresh()))) {
            rangeEnd = databaseManager.getLastDateService();
            long lowerLimit = databaseManager.getFirstDateMeasure();
            long proposedRangeStart = (rangeEnd - ( 24L* 60L * 60L * 1000L));
            // Example: a last service date of 100,000,000 ms gives a proposed start of 13,600,000.
            // If the first measure date is later than that, the first measure date is used
            // instead.
            rangeStart = proposedRangeStart <= lowerLimit ? lowerLimit : proposedRangeStart;
            viewEnd=rangeEnd;
            viewStart = viewEnd-PreferenceStore.getInt(getActivity(), "SERVICES_INTERVAL") * 1000L * 60 * 60;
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
