/*
 * Shows a summary screen of four chart fragments: a consumption line chart, past days, a usage
 * chart and the service pie chart, each set to full-screen mode. They are created and added to the
 * fl1 to fl4 containers in onResume and removed again in onPause, so every resume builds fresh
 * instances.
 */
package com.tellaro.usage;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellaro.R;

public class SummaryFragment extends BaseStatsFragment {

    private static final String TAG = SummaryFragment.class.getName();
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SummaryFragment.class);

    private View rootView;
    private ConsumptionLineChartFragment consumptionFragment;
    private PastDaysFragment pastDaysFragment;
    private UsageChartFragment2 usageChartFragment;
    private ServicePieChartFragment pieFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.summary, container, false);
        loadAdView(rootView);
        return rootView;
    }


    /**
     * Removes the four fragments created in the last onResume, so it relies on onResume having run
     * first.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.remove(consumptionFragment);
        tr.remove(pastDaysFragment);
        tr.remove(usageChartFragment);
        tr.remove(pieFragment);
        tr.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        consumptionFragment = new ConsumptionLineChartFragment();
        // Full-screen mode is set before each fragment is added, so the flag is already in place
        // when its views are created.
        consumptionFragment.setFullScreen(true);
        pastDaysFragment = new PastDaysFragment();
        pastDaysFragment.setFullScreen(true);
        usageChartFragment = new UsageChartFragment2();
        usageChartFragment.setFullScreen(true);
        pieFragment = new ServicePieChartFragment();
        pieFragment.setFullScreen(true);
        // All four fragments use the same tag, so a lookup by tag cannot tell them apart.
        tr.add(R.id.fl1, consumptionFragment, "** cl **");
        tr.add(R.id.fl2, pastDaysFragment, "** cl **");
        tr.add(R.id.fl3, usageChartFragment, "** cl **");
        tr.add(R.id.fl4, pieFragment, "** cl **");
        tr.commit();
    }


}
