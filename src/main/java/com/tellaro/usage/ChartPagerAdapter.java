/*
 * Supplies a five-page chart pager in which positions 0 to 4 map to a fixed fragment class and a
 * matching title string resource. Every page shares one Bundle of arguments. updateArgs replaces
 * that Bundle and calls notifyDataSetChanged, which makes the pager call getItemPosition on each
 * live page, so pages implementing ArgumentReceiver take the new Bundle in place. The count, the
 * getItem switch and the getPageTitle switch must stay in step.
 */
package com.tellaro.usage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tellaro.R;

public class ChartPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private Bundle args;

    public ChartPagerAdapter(Context context, Bundle args, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.args = args;
    }

    public void updateArgs(Bundle args) {
        this.args = args;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() { return 5; }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new SummaryFragment2();
                break;
            case 1:
                fragment = new ConsumptionLineChartFragment2();
                break;
            case 2:
                fragment = new UsageChartFragment();
                break;
            case 3:
                fragment = new UsageChartFragment3();
                break;
            case 4:
                fragment = new ServiceListFragment();
                break;
        }
        // A new page gets the current args; live pages get new args through getItemPosition.
        if (fragment != null)
            fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        if(object instanceof ArgumentReceiver)
            ((ArgumentReceiver) object).receiveArguments(args);
        // The inherited result, POSITION_UNCHANGED, keeps every page where it is, so updateArgs
        // never rebuilds a page, and pages that do not implement ArgumentReceiver keep their old
        // arguments.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";

        switch (position) {
            case 0:
                title = this.context.getString(R.string.a_summary);
                break;
            case 1:
                title = this.context.getString(R.string.ucca_variations);
                break;
            case 2:
                title = this.context.getString(R.string.a_past_days_usage);
                break;
            case 3:
                title = this.context.getString(R.string.a_last_day_usage);
                break;
            case 4:
                title = this.context.getString(R.string.a_active_services);
                break;
        }
        return title;
    }
}
