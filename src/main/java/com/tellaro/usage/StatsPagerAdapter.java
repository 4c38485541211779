package com.tellaro.usage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;

/**
 * This adapter connects the main UI slider with the specific UI elements on the different pages.
 * It also handles the loading of ads.
 */
public class StatsPagerAdapter extends FragmentStatePagerAdapter {
	
	protected InterstitialAd interstitialAd;
	/**
	 * Static, so the count is shared by all adapters and carries over between them.
	 */
	protected static int adCounter = 1;

	/**
	 * Contains the context in which this adapter is present.
	 */
	private Context context;
	
	/**
	 * Contains the arguments being passed to each page.
	 */
	private Bundle args;

	/**
	 * Initialize this instance.
	 * 
	 * @param context
	 * @param args arguments to be passed to each fragment
	 * @param fragmentManager
	 */
	public StatsPagerAdapter(Context context, Bundle args, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.context = context;
		this.args = args;
	}
	
	private void showAd() {
		try {
			// Any exception from the ad library is swallowed, including the one when no
			// interstitial has been created yet.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} catch (Exception e) {
			// Ad errors are ignored.
		}
	}

    protected void maybeLoadAd() {
        if (!LicenseActivity.b(context)) {
        	try {
	            // adCounter starts at 1, so an interstitial is created on the 27th call, then the
	            // 54th, and so on.
	            if (adCounter % 27 == 0) {
	                // Create the interstitial
	                interstitialAd = new InterstitialAd(context);
	                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	
	                // Create ad request
	                AdRequest adRequest = new AdRequest.Builder().build();
	
	                // Begin loading your interstitial
	                interstitialAd.loadAd(adRequest);
	
	                // Set the ad listener
	                interstitialAd.setAdListener(new AdListener() {
	                    @Override
	                    public void onAdLoaded() {
	                        showAd();
	                    }
	                });
	            }
	            // Skipped when an exception occurs above, so the next call tries the same count
	            // again.
	            adCounter++;
        	} catch (Exception e) {
        		// Ad errors are ignored.
        	}
        }
    }

	/**
	 * Set the arguments to be used for initializing a fragment.
	 * 
	 * @param args
	 */
	public void setArgs(Bundle args) {
		this.args = args;
		
		// Redraw the content of all fragments
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Must match the cases in getItem and getPageTitle; other positions give null and an empty
		// title.
		return 5;
	}
	
	@Override
	public Fragment getItem(int position) {
		// New fragments get the current args as their arguments; live ones get new args through
		// getItemPosition.
		BaseStatsFragment statsFragment = null;
		switch (position) {
		case 0:
			statsFragment = new SummaryFragment();
			break;
		case 1:
			statsFragment = new ConsumptionLineChartFragment();
			break;
		case 2:
			statsFragment = new PastDaysFragment();
			break;
		case 3:
			statsFragment = new UsageChartFragment2();
			break;
		case 4:
			statsFragment = new ServicePieChartFragment();
			break;
		}
		if (statsFragment != null) {
			statsFragment.setArguments(args);
		}
		
		return statsFragment;
	}
	
	@Override
	public int getItemPosition(Object object) {
	  // setArgs calls notifyDataSetChanged, which calls this for each live fragment and hands it
	  // the current args.
	  if (object instanceof ArgumentReceiver) {
	    ((ArgumentReceiver) object).receiveArguments(args);
	  }
	  // The default result is POSITION_UNCHANGED, so existing fragments are kept rather than
	  // recreated.
	  return super.getItemPosition(object);
	}
	
	
	
	@Override
	public CharSequence getPageTitle(int position) {
    	String title = "";
		switch (position) {
		case 0:
        	title = context.getString(R.string.a_summary);
			break;
		case 1:
        	title = context.getString(R.string.a_battery_consumption);
			break;
		case 2:
        	title = context.getString(R.string.a_past_days_usage);
			break;
		case 3:
        	title = context.getString(R.string.a_last_day_usage);
			break;
		case 4:
        	title = context.getString(R.string.a_active_services);
			break;
		default:
			break;
		}
		
		// This runs on every title request, so adCounter counts title lookups, not page views.
		maybeLoadAd();
		
		return title;
	}
}
