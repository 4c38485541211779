/*
 * Shows one day's usage as a list of one-hour rows, each with a usage percentage and a charging or
 * discharging icon, over the date range held in UsageFragment's static fields. onCreateView hands
 * the arguments to receiveArguments, which sets up the range seek bar and starts a LoadTask. The
 * date dialog and the seek bar listener both change toDate and start a new load. LoadTask builds a
 * DailyUsageChart in the background, then on the UI thread stores it in stats and rebuilds the
 * list and labels.
 */
package com.tellaro.usage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;
import com.tellaro.Util.DateTimeReminderDialog;
import com.tellaro.chart.DailyUsageChart;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.export.CsvExportThread;
import com.tellaro.chart2.ItemListAdapter;
import com.tellaro.chart2.ListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class UsageChartFragment3 extends UsageFragment implements View.OnClickListener, ArgumentReceiver {
	private static final String TAG = UsageChartFragment3.class.getName();

	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(UsageChartFragment3.class);

	/**
	 * Data behind the list rows; it is replaced only on the UI thread in LoadTask.showLoaded, and
	 * list positions index its dates.
	 */
	private DailyUsageChart stats;

	private ListView chartList;

	private View rootView;

	private ArrayList<ListItem> chartRows;


	/**
	 * Latest load started by reloadData; earlier tasks are not kept, so onDestroy can cancel only
	 * this one.
	 */
	private LoadTask loadTask;



	@Override
	public void handleTouch(MotionEvent event) {

	}

	@Override
	public void onClick(View view) {
		// Each title view opens the same date picker, preset to selectedDate; only title0View and
		// title1View get this listener here.
		switch (view.getId()) {
		case R.id.tvTitle0:
		case R.id.tvTitle1:
		case R.id.tvTitle2:
		case R.id.tvTitle3:
			DateTimeReminderDialog dateDialog = new DateTimeReminderDialog(getActivity());
			dateDialog.setDateTime(new DateTime(selectedDate));
			dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", dialogListener);
			dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", dialogListener);
			dateDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must be inflated first, because bindViews, the seek bar setup and
		// receiveArguments all read rootView.
		rootView = inflater.inflate(R.layout.usagelinechartlist, container, false);
		databaseManager = DatabaseManager.getInstance();
		bindViews(rootView);

		loadAdView(rootView);

		title0View.setOnClickListener(this);
		title1View.setOnClickListener(this);

		setupRangeSeekBar(rootView, this, startTime, endTime, selectedDate, toDate, rangeListener);

		// Daten werden in receiveArguments geladen
		receiveArguments(getArguments());
		bindActionButtons(rootView);
		applyFullScreenLayout(rootView);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A task that is still PENDING or already FINISHED is left alone; cancelling a running one
		// keeps its onPostExecute, and so showLoaded, from running.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// Only the date dialog is handled, and the license check runs before the button is
				// checked, so even Cancel shows the pro-feature toast when unlicensed.
				if (dialog.getClass() == DateTimeReminderDialog.class) {
					if (!LicenseActivity.isLicensed(getActivity())) {
						Toast.makeText(getActivity(), getString(R.string.sa_this_is_a_pro_feature), Toast.LENGTH_SHORT).show();
					} else {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:

							DateTime dateTimeSelectedWeek = ((DateTimeReminderDialog) dialog).getDateTime();

							// withDayOfWeek keeps the time of day, so both bounds carry the chosen
							// time: Wednesday 10:00 gives Monday 10:00 and Sunday 10:00.
							DateTime firstDayOfWeek = dateTimeSelectedWeek.withDayOfWeek(DateTimeConstants.MONDAY);
							DateTime lastDayOfWeek = dateTimeSelectedWeek.withDayOfWeek(DateTimeConstants.SUNDAY);

							if (dateTimeSelectedWeek.getMillis() <= lastDayOfWeek.getMillis()
							        && dateTimeSelectedWeek.getMillis() >= firstDayOfWeek.getMillis()) {
								// The range becomes Monday 00:00 to Sunday 00:00 of that week, and
								// toDate the chosen day at 00:00; these static fields are shared
								// by every UsageFragment.
								UsageFragment.startTime = firstDayOfWeek.withTimeAtStartOfDay().getMillis();
								UsageFragment.endTime = lastDayOfWeek.withTimeAtStartOfDay().getMillis();
								UsageFragment.toDate = new DateTime(dateTimeSelectedWeek.getMillis()).withTimeAtStartOfDay().getMillis();

								setupRangeSeekBar(rootView, UsageChartFragment3.this, startTime, endTime, selectedDate, toDate, rangeListener);

								reloadData();
							} else {
								Toast.makeText(getActivity(), getString(R.string.ulca_no_data_for_this_day), Toast.LENGTH_LONG).show();
							}

							break;
						}
					}
				}
			} catch (Exception e) {
				LOG.error(">", e);
				e.printStackTrace();
			}
		}
	};

	protected RangeSeekBar.OnRangeSeekBarChangeListener rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {

		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
			// Only the right thumb's value is used, as the day to load; the left thumb's value is
			// ignored.
			UsageFragment.toDate = maxValue;
			reloadData();
		}
	};

	private void reloadData() {
		// The previous task is not cancelled, so two loads can overlap and whichever finishes last
		// sets stats.
		loadTask = new LoadTask();
		loadTask.execute(getActivity());
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	private void setDateLabels() {
		topTitleView.setText(getActivity().getString(R.string.a_last_day_usage));

		// Both labels show toDate, each in a pattern taken from a string resource, upper-cased.
		String title0 = new SimpleDateFormat(getString(R.string.dd_MMM)).format(new DateTime(toDate).toDate());
		title0View.setText(title0.toUpperCase());

		String title1 = new SimpleDateFormat(getString(R.string.EEE)).format(new DateTime(toDate).toDate());
		title1View.setText(title1.toUpperCase());

	}

	private void onLoadFinished() {
	}

	@Override
	public void receiveArguments(Bundle bundle) {

		// All three keys must be present; otherwise the static range from an earlier fragment or
		// from initDateRange stays in use.
		if (bundle != null && bundle.containsKey("startFrom") && bundle.containsKey("endTo") && bundle.containsKey("toDate")) {
			startTime = bundle.getLong("startFrom");
			endTime = bundle.getLong("endTo");
			toDate = bundle.getLong("toDate");
		}
		setupRangeSeekBar(rootView, this, startTime, endTime, selectedDate, toDate, rangeListener);
		reloadData();

	}

	@Override
	public void bindActionButtons(View rootView) {
		super.bindActionButtons(rootView);

		actionButtonA.setIcon(R.drawable.w75_csv);
		// Only button A is used; B is hidden and its listener does nothing.
		actionButtonB.setVisibility(View.GONE);

		actionButtonA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The export runs on its own thread with the device's ANDROID_ID and the current
				// static range; the progress dialog is passed to it and is not dismissed here.
				String secureId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

				ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.pa_export_to_csv), getString(R.string.a_pd_export_in_progess));

				new CsvExportThread(UsageChartFragment3.this, pd, secureId, startTime, endTime,
				        selectedDate, toDate).start();
			}
		});

		actionButtonB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void populateChart() {

		chartList = (ListView) rootView.findViewById(R.id.chartList);

		chartRows = new ArrayList<ListItem>();

		for (int i = 0; i < stats.getDates().size(); i++) {

			// Each row covers one hour from its start date, so a start of 14:00 gives the label
			// "14:00 - 15:00".
			DateTime plusHour = stats.getDates().get(i).plusHours(1);

			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

			// The percentage is truncated, not rounded, so 37.8 shows as "37 %"; any charging
			// value other than Double.MAX_VALUE selects the charging icon.
			chartRows.add(new ListItem(dateFormat.format(stats.getDates().get(i).toDate()) + " - " + dateFormat.format(plusHour.toDate()),
					Double.valueOf(stats.getHourlyUsage().get(i)).intValue() + " %",
					(stats.getChargingValues().get(i) != Double.MAX_VALUE ? iconHelper.getChargingIcon() : iconHelper.getDischargingIcon()), true));

		}
		ItemListAdapter adapter = new ItemListAdapter(getActivity(), R.layout.row_revision, chartRows);

		chartList.setAdapter(adapter);
		chartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				DateTime startDate = stats.getDates().get(position);

				Bundle bundle = new Bundle();

				// The detail page gets the slot's whole day as its range and the slot hour as
				// fromDate and toDate, so a 14:00 slot gives 00:00 to 24:00 and 14:00 to 15:00.
				bundle.putLong("startFrom", startDate.withTimeAtStartOfDay().getMillis());
				bundle.putLong("endTo", startDate.withTimeAtStartOfDay().plusHours(24).getMillis());
				bundle.putLong("fromDate", stats.getDates().get(position).getMillis());
				bundle.putLong("toDate", startDate.plusHours(1).getMillis());

				ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);

				ChartPagerAdapter pagerAdapter = (ChartPagerAdapter) pager.getAdapter();
				pager.setCurrentItem(4);
				pagerAdapter.updateArgs(bundle);
			}
		});
		ImageView emptyState = (ImageView) rootView.findViewById(R.id.ivEmpty);
		emptyState.setImageResource(iconHelper.getEmptyIcon());
		emptyState.startAnimation(blinkAnimation);
		// With no dates, the blinking empty icon replaces the list.
		if (stats.getDates().size() == 0) {
			emptyState.setVisibility(View.VISIBLE);
			chartList.setVisibility(View.GONE);
		} else {
			emptyState.setVisibility(View.GONE);
			chartList.setVisibility(View.VISIBLE);
		}

	}

	private class LoadTask extends AsyncTask<Context, Void, String> {

		// this load's data; showLoaded hands it to stats on the UI thread
		private DailyUsageChart loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The seek bar is disabled so it cannot start more loads while this one runs;
			// showLoaded enables it again.
			headerProgressLayout.setVisibility(View.VISIBLE);
			rangeSeekBar.setEnabled(false);
		}

		protected String loadUsage(Context... contexts) {

			// This runs off the UI thread, so it does not touch stats, which the rows are built from.
			loaded = new DailyUsageChart(getActivity(), new DateTime(UsageFragment.toDate), null);

			return "abc";
		}

		@Override
		protected String doInBackground(Context... args) {
			return loadUsage(args);
		}

		@Override
		protected void onPostExecute(String result) {
			showLoaded(result);
		}

		protected void showLoaded(String result) {
			super.onPostExecute(result);
			// Assigning here, on the UI thread, keeps stats from changing while populateChart or
			// the click handler reads it.
			stats = loaded;
			// If any step throws, the rest is skipped, including hiding the progress layout and
			// enabling the seek bar.
			try {

				populateChart();

				setDateLabels();

				onLoadFinished();

				getActivity().setProgressBarIndeterminateVisibility(false);
				headerProgressLayout.setVisibility(View.GONE);
				rangeSeekBar.setEnabled(true);
				Log.d(TAG, ".setProgressBarIndeterminateVisibility(false)");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

}
