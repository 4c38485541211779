/*
 * Shows average usage for a span of past days as a bar chart, drawn by whichever of two chart
 * engines getChartEngine() picks. Both paths read the shared fields viewStart and viewEnd and
 * write the shared usageData. The achartengine path runs ChartDataTask, which builds UsageData off
 * the UI thread and then puts a GraphicalView into the barChart2 layout. The other path runs
 * RenderTask, which loads UsageData and then configures the com.github.mikephil BarChart. The seek
 * bar, the date dialog and the airplane-mode button each change state and then rerun the same
 * engine-specific load, and tapping a bar sends a day and a range through a Bundle to pager page
 * 3.
 */
package com.tellaro.usage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;
import com.tellaro.Util.DateTimeReminderDialog;
import com.tellaro.Util.SwipeListener;
import com.tellaro.chart.UsageData;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.export.CsvExportThread;
import com.tellaro.prefs2.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * Shows usage of the past days as a bar chart.
 */
public class PastDaysFragment extends UsageFragmentBase implements View.OnClickListener, OnChartValueSelectedListener {

	/** The Constant TAG. */
	private static final String TAG = PastDaysFragment.class.getName();

	/** LOGGER */
	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PastDaysFragment.class);

	/** chart data task */
	protected ChartDataTask chartDataTask;

	/** bar chart */
	private BarChart barChart;

	/**
	 * Set only by addChartView on the achartengine path; handleTouch reads the selected point from
	 * it.
	 */
	private org.achartengine.GraphicalView chartView;

	/** usage data */
	private UsageData usageData;

	/** root view */
	private View rootView;

	/** render task */
	private RenderTask renderTask;

	/**
	 * Copies the dragged thumbs into the visible span and reloads with the active engine;
	 * rangeStart and rangeEnd, the seek bar's outer bounds, are left as they are.
	 */
	private RangeSeekBar.OnRangeSeekBarChangeListener rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
			viewStart = minValue;
			viewEnd = maxValue;
			if (getChartEngine() == ChartEngine.ACHARTENGINE) {
				loadChartData();
			} else {
				startRenderTask();
			}
		}
	};

	/**
	 * Serves both buttons of the date dialog opened in onClick, but only the positive button on a
	 * licensed install changes anything. It takes the Monday-to-Sunday week of the picked date,
	 * clamps that week into the stored measures, makes it the seek bar range and the picked day
	 * the visible span, then reloads.
	 */
	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {

				// An exact class comparison, so a subclass of DateTimeReminderDialog would not
				// match.
				if (dialog.getClass() == DateTimeReminderDialog.class) {

					if (LicenseActivity.isLicensed(getActivity()) == false) {

						Toast.makeText(getActivity(), getString(R.string.sa_this_is_a_pro_feature), Toast.LENGTH_SHORT)
								.show();

						return;
					}

					switch (which) {

					case DialogInterface.BUTTON_POSITIVE:
						DateTimeReminderDialog d = (DateTimeReminderDialog) dialog;
						DateTime selectedDate = d.getDateTime();

						DateTime minDate = new DateTime(databaseManager.getFirstDateMeasure());
						DateTime maxDate = new DateTime(databaseManager.getLastDateMeasure());

						// withDayOfWeek keeps the time of day, so picking Wednesday 14:00 gives
						// Monday 14:00 and Sunday 14:00 of the same ISO week.
						DateTime selectedDateFrom = selectedDate.withDayOfWeek(1);
						DateTime selectedDateTo = selectedDate.withDayOfWeek(7);

						// Rejects the week only when it lies wholly before the first measure or
						// wholly after the last one. A week that overlaps the data in part passes
						// and is clamped below: if the first measure is on Thursday, the start
						// moves from Monday to Thursday.
						if ((selectedDateFrom.isBefore(minDate) && selectedDateTo.isBefore(minDate))
								|| ((selectedDateFrom.isAfter(maxDate) && selectedDateTo.isAfter(maxDate)))) {
							Toast.makeText(getActivity(),
									PastDaysFragment.this.getString(R.string.ucca_no_data_for_this_week),
									Toast.LENGTH_LONG).show();
							break;
						}

						if (selectedDateFrom.isBefore(minDate))
							selectedDateFrom = minDate;
						if (selectedDateTo.isAfter(maxDate))
							selectedDateTo = maxDate;

						rangeStart = selectedDateFrom.getMillis();
						rangeEnd = selectedDateTo.getMillis();

						// The visible span is the picked day alone, from its midnight to the next
						// midnight.
						viewStart = selectedDate.withTimeAtStartOfDay().getMillis();
						viewEnd = selectedDate.withTimeAtStartOfDay().plusDays(1).getMillis();

						// The seek bar is set up again because its outer bounds changed as well as
						// its thumbs.
						setupRangeSeekBar(rootView, PastDaysFragment.this, rangeStart, rangeEnd, viewStart, viewEnd,
								rangeListener);

						if (getChartEngine() == ChartEngine.ACHARTENGINE) {
							loadChartData();
						} else {
							startRenderTask();
						}

						break;
					}
				}
			} catch (Exception e) {
				LOG.error(">", e);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Update header text
	 */
	private void updateHeader() {

		// Masks off the alpha byte and prints the remaining RGB as six hex digits, so 0xFF3366CC
		// becomes #3366CC. That colour is applied to the glyph and the label of the HTML legend.
		String legend = "<font color='" + String.format("#%06X", (0xFFFFFF & iconHelper.getAccentColor())) + "'>"
				+ com.tellaro.Util.ColorUtils.toChar(0x25A0) + " " + getString(R.string.ubca_average_hour_usage)
				+ " </font>";

		legendView.setTypeface(typeface);
		legendView.setText(Html.fromHtml(legend));

		topTitleView.setText(getActivity().getString(R.string.a_past_days_usage));

		// The date and weekday patterns come from string resources. The titles show the start and
		// end of the visible span.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(getString(R.string.dd_MMM));

		title0View.setText(dateFormatter.format(new DateTime(viewStart).toDate()).toUpperCase());

		title2View.setText(dateFormatter.format(new DateTime(viewEnd).toDate()).toUpperCase());

		SimpleDateFormat weekdayFormatter = new SimpleDateFormat(getString(R.string.EEE));

		title1View.setText(weekdayFormatter.format(new DateTime(viewStart).toDate()).toUpperCase());

		title3View.setText(weekdayFormatter.format(new DateTime(viewEnd).toDate()).toUpperCase());
	}

	/**
	 * Load chart data.
	 */
	private void loadChartData() {
		// A new task is made on each call because an AsyncTask instance can be executed only once.
		chartDataTask = new ChartDataTask();
		chartDataTask.execute(getActivity());
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * On data ready.
	 */
	private void onDataReady() {
	}

	/**
	 * Add chart view to layout.
	 */
	private void addChartView() {

		// Shows the chart when the install is licensed and there are dates, a blinking empty icon
		// when it is licensed with no dates, and a lock icon when it is not licensed.
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.barChart2);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView imageView = new ImageView(getActivity());

		if (LicenseActivity.isLicensed(getActivity())) {

			// Draws a STACKED bar chart from the dataset and renderer that ChartDataTask prepared
			// through usageData.buildChart().
			chartView = org.achartengine.ChartFactory.getBarChartView(getActivity(), usageData.getDataset(), usageData.getRenderer(),
					org.achartengine.chart.BarChart.Type.STACKED);

			SwipeListener swipeListener = new SwipeListener(this);
			chartView.setOnTouchListener(swipeListener);

			if (layout != null) {
				layout.removeAllViews();

				if (usageData.getDates().size() > 0) {
					layout.addView(chartView, layoutParams);
				} else {
					imageView.setImageResource(iconHelper.getEmptyIcon());
					imageView.startAnimation(blinkAnimation);
					layout.addView(imageView, layoutParams);
				}
			}

		} else {
			imageView.setImageResource(iconHelper.getLockIcon());
			layout.addView(imageView);
		}
	}

	private void startRenderTask() {

		// Reuses a task that has not started, replaces one that finished, and leaves a running one
		// alone. A request that arrives while rendering is therefore dropped, not queued.
		if (renderTask == null || renderTask.getStatus() == AsyncTask.Status.FINISHED) {
			renderTask = new RenderTask();
		}

		if (renderTask != null && renderTask.getStatus() != AsyncTask.Status.RUNNING) {
			renderTask.execute();
		}
	}

	/**
	 * Fill chart with data
	 */
	private void buildChart() {

		// Runs from RenderTask.onPostExecute on the data its doInBackground loaded.
		barChart.setOnChartValueSelectedListener(this);

		barChart.setDrawBarShadow(false);
		barChart.setDrawValueAboveBar(true);

		Description description = new Description();
		description.setText("");

		barChart.setDescription(description);
		barChart.setNoDataText(getString(R.string.a_no_services_alert));
		// Once more than 60 entries are visible, the library stops drawing the value label above
		// each bar.
		barChart.setMaxVisibleValueCount(60);
		barChart.setPinchZoom(false);
		barChart.setDrawGridBackground(false);

		XAxis xAxis = barChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setLabelRotationAngle(75);
		xAxis.setTextColor(iconHelper.getTextColor());

		// The x value is a day offset back from today, as set in fillBarData, so the label is
		// today minus that many days; for example, 3 on a Friday gives Tuesday.
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				new DateTime((long) value);
				LocalDate localDate = LocalDate.now().minusDays((int) value);
				return localDate.toString(getActivity().getString(R.string.EE_dd_MM));
			}
		});

		YAxis leftAxis = barChart.getAxisLeft();
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(15f);

		leftAxis.setTextColor(iconHelper.getTextColor());

		YAxis rightAxis = barChart.getAxisRight();
		rightAxis.setEnabled(false);

		Legend legend = barChart.getLegend();
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setFormSize(9f);
		legend.setTextSize(11f);
		legend.setXEntrySpace(4f);

		if (isFullScreen())
			legend.setEnabled(false);

		legend.setTextColor(iconHelper.getTextColor());

		fillBarData();
	}

	/**
	 * Fill bar data.
	 */
	private void fillBarData() {

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

		List<DateTime> xData = usageData.getDates();
		List<Double> yData = usageData.getAverages();

		// Dates and averages are paired by index, so getDates() must be at least as long as
		// getAverages().
		for (int i = 0; i < yData.size(); i++) {
			float val = yData.get(i).floatValue();

			// x value is the number of days between the entry and now
			Duration duration = new Duration(xData.get(i).getMillis(), DateTime.now().getMillis());
			// getStandardDays truncates: an entry from 36 hours ago gives 1, and one from earlier
			// today gives 0. Larger x values therefore mean older days.
			long daysAgo = duration.getStandardDays();

			yVals1.add(new BarEntry(daysAgo, val));
		}

		// Only the first label names the data set.
		BarDataSet set1 = new BarDataSet(yVals1, usageData.getLabels()[0]);
		set1.setColor(iconHelper.getAccentColor());
		set1.setValueTextColor(iconHelper.getTextColor());

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

		// An empty set is left out, leaving BarData with no data sets.
		if (set1.getEntryCount() > 0) {
			dataSets.add(set1);
		}

		BarData data = new BarData(dataSets);
		data.setValueTextSize(10f);

		barChart.setData(data);
	}

	/**
	 * Handle touch.
	 * 
	 * @param event
	 *            the event
	 */
	@Override
	public void handleTouch(MotionEvent event) {

		// On the achartengine path the selected x value is treated as 1-based, so x = 1 maps to
		// the first entry of getDates().
		org.achartengine.model.SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();

		chartView.a(0);

		if (seriesSelection != null) {

			Double xValue = seriesSelection.getXValue();
			Integer chartSelection = xValue.intValue();

			DateTime dateTime = usageData.getDates().get(chartSelection - 1);
			dateTime = dateTime.withTimeAtStartOfDay();

			Bundle arguments = new Bundle();
			arguments.putLong("startFrom", rangeStart);
			arguments.putLong("endTo", rangeEnd);
			arguments.putLong("toDate", dateTime.withTimeAtStartOfDay().getMillis());

			// Installs a new adapter built from these arguments and moves to page 3. The range
			// passed is the current seek bar range, not the tapped day's week as in
			// onValueSelected.
			StatsPagerAdapter pagerAdapter = new StatsPagerAdapter(getActivity(), arguments,
					getActivity().getSupportFragmentManager());
			ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(3);
		}
	}

	/**
	 * Bind action buttons.
	 * 
	 * @param view
	 *            the view
	 */
	@Override
	public void bindActionButtons(View view) {

		super.bindActionButtons(view);

		actionButtonA.setIcon(R.drawable.w75_csv);
		actionButtonB.setIcon(R.drawable.w75_airplane);

		actionButtonA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The export runs on its own thread with the device's ANDROID_ID, the range and
				// the visible span. The progress dialog is handed to that thread, which keeps the
				// only reference to it.
				String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
						Settings.Secure.ANDROID_ID);

				ProgressDialog progressDialog = null;

				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.pa_export_to_csv),
						getString(R.string.a_pd_export_in_progess));

				new CsvExportThread(PastDaysFragment.this, progressDialog, android_id, rangeStart, rangeEnd, viewStart,
						viewEnd).start();
			}
		});

		actionButtonB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the stored flag and reloads; the toast text tells the new value.
				boolean ignoreAirplaneMode = PreferenceStore.getBoolean(getActivity(), "ignoreonairplanemode");

				PreferenceStore.setValue(getActivity(), "ignoreonairplanemode", !ignoreAirplaneMode);

				if (getChartEngine() == ChartEngine.ACHARTENGINE) {
					loadChartData();
				} else {
					startRenderTask();
				}

				// ignoreAirplaneMode still holds the old value, so its negation is the value just
				// stored.
				String toastText = !ignoreAirplaneMode ? getActivity().getString(R.string.ignore_airplane) : getActivity()
						.getString(R.string.consider_airplane);

				Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * On click.
	 * 
	 * @param v
	 *            the v
	 */
	@Override
	public void onClick(View v) {

		// All four header titles open the same date dialog, seeded with the start of the visible
		// span.
		switch (v.getId()) {
		case R.id.tvTitle0:
		case R.id.tvTitle1:
		case R.id.tvTitle2:
		case R.id.tvTitle3:

			DateTimeReminderDialog dateDialog = new DateTimeReminderDialog(getActivity());
			dateDialog.setDateTime(new DateTime(viewStart));
			// Both buttons go to dialogListener, which acts only on BUTTON_POSITIVE.
			dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", dialogListener);
			dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", dialogListener);
			dateDialog.show();

			break;
		}
	}

	/** View creation **************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.usagebarchart, container, false);

		// dialogListener reads the first and last measure dates from this manager.
		databaseManager = DatabaseManager.getInstance();

		Bundle arguments = getArguments();
		// The range and visible span are taken from the arguments only when all four keys are
		// present; otherwise they keep their current values.
		if (arguments != null && arguments.containsKey("startFrom") && arguments.containsKey("endTo")
				&& arguments.containsKey("fromDate") && arguments.containsKey("toDate")) {
			rangeStart = arguments.getLong("startFrom");
			rangeEnd = arguments.getLong("endTo");
			viewStart = arguments.getLong("fromDate");
			viewEnd = arguments.getLong("toDate");
		}

		bindViews(rootView);

		loadAdView(rootView);

		title0View.setOnClickListener(this);
		title1View.setOnClickListener(this);
		title2View.setOnClickListener(this);
		title3View.setOnClickListener(this);

		setupRangeSeekBar(rootView, this, rangeStart, rangeEnd, viewStart, viewEnd, rangeListener);

		// The first load runs only after the range fields and the seek bar are set, because both
		// tasks read viewStart and viewEnd.
		if (getChartEngine() == ChartEngine.ACHARTENGINE) {
			loadChartData();
		} else {
			startRenderTask();
		}

		bindActionButtons(rootView);

		applyFullScreenLayout(rootView);

		return rootView;
	}

	/**
	 * On destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only running tasks are cancelled. A cancelled AsyncTask calls onCancelled instead of
		// onPostExecute, so the chart is not built after the fragment is gone.
		if (chartDataTask != null && chartDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			chartDataTask.cancel(true);
		}

		if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
			renderTask.cancel(true);
		}
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {

		if (e != null) {

			// Turns the stored day offset back into a date. For example, x = 2 on a Thursday gives
			// Tuesday, and the bundle then carries Tuesday's Monday-to-Sunday week and Tuesday's
			// midnight.
			int days = (int) h.getX();
			LocalDate localDate = LocalDate.now().minusDays(days);
			DateTime dateTime = new DateTime(localDate.toDate().getTime());

			Bundle arguments = new Bundle();
			arguments.putLong("startFrom", dateTime.withDayOfWeek(DateTimeConstants.MONDAY).getMillis());
			arguments.putLong("endTo", dateTime.withDayOfWeek(DateTimeConstants.SUNDAY).getMillis());
			arguments.putLong("toDate", dateTime.withTimeAtStartOfDay().getMillis());

			ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
			// Unlike handleTouch, this keeps the current adapter and gives it new arguments, so
			// the pager must already hold a StatsPagerAdapter.
			StatsPagerAdapter pagerAdapter = (StatsPagerAdapter) viewPager.getAdapter();
			viewPager.setCurrentItem(3);
			pagerAdapter.setArgs(arguments);
		}
	}

	@Override
	public void onNothingSelected() {
	}

	/** ASYNC TASKS ********************************************************************************/

	/** async task loading consumption data for chart and bind it to chart */
	private class ChartDataTask extends AsyncTask<Context, View, String> {

		/**
		 * Load.
		 * 
		 * @param params
		 *            the params
		 * @return the string
		 */
		protected String load(Context... params) {
			// Writes the shared usageData field on the background thread; addChartView reads it on
			// the UI thread once onPostExecute runs.
			usageData = new UsageData(getActivity(), new DateTime(viewStart), new DateTime(viewEnd), 0,
					iconHelper.getAccentColor(), iconHelper.getTextColor());

			com.tellaro.Util.ColorUtils.toHex(iconHelper.getAccentColor());
			usageData.buildChart();

			return "abc";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Context... params) {
			return load(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress bar and disables the seek bar so the span cannot change during
			// the load; onLoaded restores both.
			headerProgressLayout.setVisibility(View.VISIBLE);
			rangeSeekBar.setEnabled(false);

			updateHeader();
		}

		protected void onLoaded(String result) {

			super.onPostExecute(result);

			try {

				addChartView();
				onDataReady();

				getActivity().setProgressBarIndeterminateVisibility(false);
				headerProgressLayout.setVisibility(View.GONE);
				rangeSeekBar.setEnabled(true);

				Log.d(TAG, ".setProgressBarIndeterminateVisibility(false)");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			onLoaded(result);
		}
	}

	/**
	 * Loads the usage data in the background, then builds and animates the bar chart.
	 */
	private class RenderTask extends AsyncTask<String, View, String> {

		/**
		 * Unlike ChartDataTask, this does not call usageData.buildChart(). fillBarData later reads
		 * getDates() and getAverages() directly.
		 */
		protected String render(String... params) {
			// covers viewStart to viewEnd
			usageData = new UsageData(getActivity(), new DateTime(viewStart), new DateTime(viewEnd), 0,
					iconHelper.getAccentColor(), iconHelper.getTextColor());
			return "Executed";
		}

		/**
		 * Runs on the UI thread after the load. The x-axis animation lasts 2500 ms with an
		 * ease-in-out curve.
		 */
		protected void onRendered(String result) {
			buildChart();
			barChart.invalidate();
			barChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
			updateHeader();
		}

		@Override
		protected String doInBackground(String... params) {
			return render(params);
		}

		@Override
		protected void onPreExecute() {
			// Hides the achartengine container and the HTML legend, since this path draws into
			// barChart with its own legend.
			LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.barChart2);
			layout.setVisibility(View.GONE);
			// legend view
			legendView.setVisibility(View.GONE);
			// barChart must be looked up here, before onPostExecute calls buildChart, which uses
			// it.
			barChart = (BarChart) rootView.findViewById(R.id.chart);
		}

		@Override
		protected void onPostExecute(String result) {
			onRendered(result);
		}
	}
}
