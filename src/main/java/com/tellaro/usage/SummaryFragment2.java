/*
 * Hosts four chart and list fragments in the slots fl1 to fl4 of the summary layout, each one
 * flagged full screen. onResume creates new instances and adds them, and onPause removes them, so
 * the children exist only while this fragment is resumed. The four fields are the state shared by
 * the two callbacks: onPause removes exactly the instances that the latest onResume stored.
 */
package com.tellaro.usage;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellaro.R;

/**
 * Summary fragment
 */
public class SummaryFragment2 extends BaseStatsFragment {

	/** The Constant TAG. */
	private static final String TAG = SummaryFragment2.class.getName();

	/** LOGGER */
	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SummaryFragment2.class);

	private ConsumptionLineChartFragment2 consumptionChartFragment;

	/** root view */
	private View rootView;

	private ServiceListFragment serviceListFragment;
	private UsageChartFragment usageChartFragment;
	private UsageChartFragment3 usageChart3Fragment;

	/**
	 * On activity created.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * On create view.
	 * 
	 * @param inflater
	 *            the inflater
	 * @param container
	 *            the container
	 * @param savedInstanceState
	 *            the saved instance state
	 * @return the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.summary, container, false);

		loadAdView(rootView);
		return rootView;
	}

	/**
	 * On pause.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Android calls onResume before onPause, so these fields hold the instances added by the
		// latest onResume.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(consumptionChartFragment);
		ft.remove(usageChartFragment);
		ft.remove(usageChart3Fragment);
		ft.remove(serviceListFragment);
		ft.commit();
	}

	/**
	 * On resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// New instances on every resume, so no child state carries over from one resume to the
		// next.
		consumptionChartFragment = new ConsumptionLineChartFragment2();
		consumptionChartFragment.setFullScreen(true);

		usageChartFragment = new UsageChartFragment();
		usageChartFragment.setFullScreen(true);
		
		usageChart3Fragment = new UsageChartFragment3();
		usageChart3Fragment.setFullScreen(true);
		
		serviceListFragment = new ServiceListFragment();
		serviceListFragment.setFullScreen(true);
		

		// All four children are added under the same tag string.
		ft.add(R.id.fl1, consumptionChartFragment, "** cl **");
		ft.add(R.id.fl2, usageChartFragment, "** cl **");
		ft.add(R.id.fl3, usageChart3Fragment, "** cl **");	
		ft.add(R.id.fl4, serviceListFragment, "** cl **");

		ft.commit();
	}
}
