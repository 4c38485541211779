/*
 * Shows battery consumption over a selected time window, drawn either as an AChartEngine view or
 * as an MPAndroidChart CombinedChart, as getChartEngine() decides. Fragment creation, the range
 * seek bar and the week picker dialog all set selectionStart and selectionEnd, then start
 * DataLoadTask or ChartRenderTask. Each task builds a BatteryChartBuilder off the UI thread and
 * then binds it to views on the UI thread. Series 0 of the builder feeds the measure line and
 * series 1 the variation points. Tapping a variation lists the app installs, removals and updates
 * in its five-minute slot, and the CSV button exports the current range and selection.
 */
package com.tellaro.usage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;
import com.tellaro.Util.AppRowItem;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.Util.ColorUtils;
import com.tellaro.Util.DateTimeReminderDialog;
import com.tellaro.Util.IconListAdapter;
import com.tellaro.Util.SwipeListener;
import com.tellaro.chart.BatteryChartBuilder;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.export.CsvExportThread;
import com.tellaro.prefs2.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Seconds;

public class ConsumptionLineChartFragment extends DateRangeFragment implements
		View.OnClickListener, OnChartValueSelectedListener {
	
	private static final String TAG=ConsumptionLineChartFragment.class.getName();
	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ConsumptionLineChartFragment.class);
	
	private DataLoadTask dataLoadTask;
	private ChartRenderTask chartRenderTask;

	private View rootView;
	private BatteryChartBuilder dataProvider;
	private GraphicalView chartView;
	private SwipeListener touchListener;

	/**
	 * Each move of the seek bar thumbs stores the new bounds as the selection and reloads with the
	 * active engine; rangeStart and rangeEnd are left as they are.
	 */
	private RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {

		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue,
				Long maxValue) {
			// handle changed range values
			selectionStart = minValue;
			selectionEnd = maxValue;

			if (getChartEngine() == ChartEngine.ACHARTENGINE) {
				startDataLoad();
			} else {
				startChartRender();
			}

		}
	};

	/**
	 * Handles both buttons of the week picker, but only the positive button changes state.
	 * Exceptions from the database or the date math are logged and swallowed, so a failed pick
	 * leaves the previous range and selection in place.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				if (dialog.getClass() == DateTimeReminderDialog.class) {
					// The license check comes before the button switch, so on an unlicensed
					// install even Cancel shows the pro feature toast.
					if(!LicenseActivity.isLicensed(getActivity()))
					{
						Toast.makeText(getActivity(), getString(R.string.sa_this_is_a_pro_feature), Toast.LENGTH_SHORT).show();
						return;						
					}
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						DateTime pickedDateTime = ((DateTimeReminderDialog) dialog)
								.getDateTime();

						DateTime firstDateTime = new DateTime(
								DatabaseManager.getInstance()
										.getFirstDateMeasure());
						DateTime lastDateTime = new DateTime(
								DatabaseManager.getInstance()
										.getLastDateMeasure());
						// withDayOfWeek keeps the picked time of day, so picking Wednesday 14:00
						// gives Monday 14:00 to Sunday 14:00 of that week.
						DateTime selectedStartDateTime = pickedDateTime
								.withDayOfWeek(DateTimeConstants.MONDAY);
						DateTime selectedEndDatetime = pickedDateTime
								.withDayOfWeek(DateTimeConstants.SUNDAY);

						// The week is rejected only when it lies wholly before the first stored
						// measure or wholly after the last; a week that overlaps the data is kept
						// and clamped below.
						if ((selectedStartDateTime.isBefore(firstDateTime) && selectedEndDatetime
								.isBefore(firstDateTime))
								|| (selectedStartDateTime.isAfter(lastDateTime) && selectedEndDatetime
										.isAfter(lastDateTime))) {
							Toast.makeText(getActivity(),
									getString(R.string.ucca_no_data_for_this_week),
									Toast.LENGTH_LONG).show();
							return;
						}

						selectedStartDateTime = selectedStartDateTime
								.isBefore(firstDateTime) ? firstDateTime
								: selectedStartDateTime;
						selectedEndDatetime = selectedEndDatetime
								.isAfter(lastDateTime) ? lastDateTime
								: selectedEndDatetime;

						rangeStart = selectedStartDateTime.getMillis();
						rangeEnd = selectedEndDatetime.getMillis();

						// The selection becomes the picked day from midnight to the next midnight,
						// e.g. Tuesday 14:00 gives Tuesday 00:00 to Wednesday 00:00; unlike the
						// range, it is not clamped to the stored data.
						selectionStart = pickedDateTime
								.withTimeAtStartOfDay().getMillis();
						selectionEnd = pickedDateTime
								.withTimeAtStartOfDay().plusDays(1)
								.getMillis();

						// The seek bar is rebuilt with the new range before the reload, so its
						// thumbs match the selection the tasks read.
						setupRangeSeekBar(rootView,
								ConsumptionLineChartFragment.this, rangeStart,
								rangeEnd, selectionStart, selectionEnd,
								rangeChangeListener);

						if (getChartEngine() == ChartEngine.ACHARTENGINE) {
							startDataLoad();
						} else {
							startChartRender();
						}
						break;
					}
				}
			} catch (Exception ex) {
				LOG.error(">",ex);
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Rebuilds the HTML legend and the four date titles from the current selection. Measures and
	 * variations share the accent color, and the CPU entry is added in gray only when the
	 * "Showcpu" preference is true.
	 */
	private void updateHeaderLabels() {
		StringBuilder headerInfoBuilder = new StringBuilder();

		// Masking with 0xFFFFFF drops the alpha byte so the value fits a six-digit HTML color,
		// e.g. 0xFF3F51B5 becomes "#3F51B5".
		String serieAColor = String.format(
				"#%06X",
				(0xFFFFFF & iconHelper.getAccentColor()));
		headerInfoBuilder
				.append("<font color='" + serieAColor + "'>")
				.append(ColorUtils.toChar(0x25A0))
				.append(" " + getString(R.string.ucca_measure))
				.append(" </font>")
				.append("<font color='" + serieAColor + "'>")
				.append(ColorUtils.toChar(0x2666))
				.append(" " + getString(R.string.ucca_variations))
				.append(" </font>");

		if (PreferenceStore.getBoolean(getActivity(), "Showcpu").booleanValue()) {
			headerInfoBuilder.append("<font color='gray'>")
					.append(ColorUtils.toChar(0x25A0))
					.append(" " + getString(R.string.ucca_cpu))
					.append(" </font>");
		}

		legendView.setTypeface(typeface);
		legendView.setText(Html.fromHtml(headerInfoBuilder.toString()));

		topTitleView.setText(getActivity().getString(
				R.string.a_battery_consumption));

		// The date patterns come from string resources, so each locale can supply its own; titles
		// 0 and 2 show the day and month of the start and end, titles 1 and 3 their weekday names.
		SimpleDateFormat df = new SimpleDateFormat(getString(R.string.dd_MMM));
		String formattedString = df.format(new DateTime(selectionStart)
				.toDate());
		title0View.setText(formattedString.toUpperCase());

		formattedString = df.format(new DateTime(selectionEnd).toDate());
		title2View.setText(formattedString.toUpperCase());

		SimpleDateFormat dfDay = new SimpleDateFormat(getString(R.string.EEE));
		formattedString = dfDay.format(new DateTime(selectionStart)
				.toDate());
		title1View.setText(formattedString.toUpperCase());

		formattedString = dfDay.format(new DateTime(selectionEnd).toDate());
		title3View.setText(formattedString.toUpperCase());
	}

	/**
	 * AChartEngine path. onPreExecute disables the seek bar and shows the header progress while
	 * data loads; doInBackground builds the chart data; onPostExecute builds the chart view and
	 * turns the controls back on.
	 */
	protected class DataLoadTask extends AsyncTask {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rangeSeekBar.setEnabled(false);
			headerProgressLayout.setVisibility(View.VISIBLE);
			updateHeaderLabels();
		}

		@Override
		protected Object doInBackground(Object[] params) {

			return loadData((Context[]) params);
		}

		protected String loadData(Context... contexts) {
			// The start is moved to midnight of the selection's first day while the end is kept,
			// e.g. a selection of Tuesday 10:30 to Wednesday 00:00 loads Tuesday 00:00 to
			// Wednesday 00:00. The returned string only carries a result to onPostExecute.
			dataProvider = new BatteryChartBuilder(getActivity(),
					new DateTime(
							selectionStart).withTimeAtStartOfDay()
							.getMillis(), selectionEnd, 0, iconHelper.getAccentColor(), iconHelper.getTextColor());
			dataProvider.buildChartData();
			return "abc";
		}

		@Override
		protected void onPostExecute(Object result) {
			onDataReady((String) result);
		}

		/**
		 * Runs on the UI thread. If setupChartView throws, the later steps are skipped, so the
		 * progress header stays visible and the seek bar stays disabled.
		 */
		protected void onDataReady(String s) {
			super.onPostExecute(s);
			try {
				setupChartView();
				getActivity().setProgressBarIndeterminateVisibility(false);
				headerProgressLayout.setVisibility(View.GONE);
				rangeSeekBar.setEnabled(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Each call starts a fresh task; dataLoadTask keeps only the newest, and that is the one
	 * onDestroy can cancel.
	 */
	private void startDataLoad() {
		dataLoadTask = new DataLoadTask();
		dataLoadTask.execute(new Context[]{getActivity()});
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Replaces the chart container's content with a new AChartEngine view built from dataProvider,
	 * wiring taps to the variations dialog and touches to a swipe listener.
	 */
	private void setupChartView() {
		chartView = dataProvider.createChartView(getActivity(),
				dataProvider.getDataset(), dataProvider.getRenderer());
		chartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SeriesSelection seriesSelection = chartView
						.getCurrentSeriesAndPoint();

				if (seriesSelection != null) {
					int seriesIndex = seriesSelection.getSeriesIndex();

					// The point index of the tapped series indexes getDates(), so every series
					// list must run parallel to the date list.
					DateTime datetime = dataProvider.getDates().get(
							seriesSelection.getPointIndex());

					// series 1 holds the variations
					if (seriesIndex == 1) {
						ConsumptionLineChartFragment.this
								.showVariationsDialog(datetime);
					}
				}
			}
		});
		touchListener = new SwipeListener(this);

		chartView.setOnTouchListener(touchListener);

		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.consLineChart2);
		// Clearing the container first makes a reload replace the previous chart instead of
		// stacking a second one below it.
		layout.removeAllViews();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// A chart needs at least two dates; with zero or one, a blinking empty icon is shown in
		// its place.
		if (dataProvider.getDates().size() > 1) {
			layout.addView(chartView, params);
		} else {
			ImageView errorIconView = new ImageView(getActivity());
			errorIconView.setImageResource(iconHelper.getEmptyIcon());
			errorIconView.startAnimation(blinkAnimation);

			layout.addView(errorIconView, params);
		}

	}

	/**
	 * Each call zooms one step and counts it in zoomIndex, which zoomOut uses to decide between
	 * stepping back and resetting.
	 */
	private void zoomIn() {
		chartView.zoomIn();
		zoomIndex++;
		Log.d(TAG, "zoomIndex: " + zoomIndex);
		// swiping is disabled while zoomed in
		if (zoomIndex > 0) {
			chartView.setOnTouchListener(null);
		}
	}

	private void zoomOut() {

		// zoomIndex never goes below zero. At level zero, zoomOut resets the view and reinstalls
		// a fresh swipe listener.
		if (zoomIndex > 0) {
			// For example, after two zoomIn calls, two zoomOut calls step back to level zero, and
			// a third resets the view and restores swiping.
			zoomIndex--;
			chartView.zoomOut();

		} else {
			chartView.zoomReset();
			touchListener = new SwipeListener(this);
			chartView.setOnTouchListener(touchListener);
		}
		Log.d(TAG, "zoomIndex: " + zoomIndex);

	}

	/**
	 * The zoom buttons are hidden because the CombinedChart has its own pinch and drag zoom. An
	 * AsyncTask can run only once, so a finished task is replaced before executing; a task still
	 * running is left alone and the new selection is not drawn by this call.
	 */
	private void startChartRender() {
		zoomInButton.setVisibility(View.GONE);
		zoomOutButton.setVisibility(View.GONE);
		if (chartRenderTask == null
				|| chartRenderTask.getStatus() == AsyncTask.Status.FINISHED) {
			chartRenderTask = new ChartRenderTask();
		}
		if (chartRenderTask != null
				&& chartRenderTask.getStatus() != AsyncTask.Status.RUNNING) {
			chartRenderTask.execute();
		}
	}

	@Override
	public void bindActionButtons(View rootView) {
		super.bindActionButtons(rootView);

		actionButtonA.setIcon(R.drawable.w75_csv);
		actionButtonB.setVisibility(View.GONE);

		actionButtonA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The device's ANDROID_ID, the progress dialog and both the range and the
				// selection are handed to CsvExportThread, which runs the export off the UI
				// thread.
				String android_id = Settings.Secure.getString(getActivity()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				ProgressDialog pd = ProgressDialog.show(getActivity(),
						getString(R.string.pa_export_to_csv),
						getString(R.string.a_pd_export_in_progess));
				CsvExportThread csvThread = new CsvExportThread(
						ConsumptionLineChartFragment.this, pd, android_id,
						rangeStart, rangeEnd, selectionStart, selectionEnd);
				csvThread.start();
			}
		});

		actionButtonB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	}

	/**
	 * MPAndroidChart path. onPreExecute switches the layout over to the CombinedChart,
	 * doInBackground constructs the BatteryChartBuilder, and onChartReady configures axes and data
	 * on the UI thread.
	 */
	private class ChartRenderTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			LinearLayout linearLayout = (LinearLayout) rootView
					.findViewById(R.id.consLineChart2);
			// This hides the container of the other engine and the header legend. It also binds
			// combinedChart before configureChart uses it.
			linearLayout.setVisibility(View.GONE);

			legendView.setVisibility(View.GONE);

			combinedChart = (CombinedChart) rootView.findViewById(R.id.chart);
		}

		@Override
		protected void onPostExecute(String s) {
			onChartReady(s);
		}

		@Override
		protected String doInBackground(String... params) {
			return drawChart(params);
		}

		protected String drawChart(String... params) {
			dataProvider = new BatteryChartBuilder(getActivity(), new DateTime(selectionStart).withTimeAtStartOfDay()
					.getMillis(), selectionEnd, 0, iconHelper.getAccentColor(), iconHelper.getTextColor());
			return "Executed";
		}

		/**
		 * Configures and fills the chart, then animates the x axis over 2500 ms. The chart's own
		 * legend is turned off in full screen and otherwise styled with the text color.
		 */
		protected void onChartReady(String s) {
			configureChart();
			combinedChart.invalidate();
			combinedChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

			Legend legend = combinedChart.getLegend();
			if (isFullScreen()) {
				legend.setEnabled(false);
			}
			legend.setTextColor(iconHelper.getTextColor());
			legend.setForm(Legend.LegendForm.SQUARE);

			updateHeaderLabels();
		}
	}

	/**
	 * Builds the measure line from series 0. A null value adds no entry, but the index still
	 * advances so each value stays paired with its own date; e.g. values [40, null, 38] with dates
	 * d0, d1, d2 give entries (d0, 40) and (d2, 38).
	 */
	private LineData createLineData() {

		// series 0 holds the measures
		List<Double> serieA = dataProvider.getSeriesValues().get(0);
		List<DateTime> dates = dataProvider.getDates();

		LineData lineData = new LineData();

		int i = 0;
		ArrayList<Entry> valsA = new ArrayList<Entry>();
		for (Double value : serieA) {
			if (value != null) {
				valsA.add(new Entry(dates.get(i).getMillis(), value.floatValue()));
			}
			i++;
		}

		LineDataSet lineDataSetA = new LineDataSet(valsA,
				dataProvider.getLabels().get(0));
		
		lineDataSetA.setColor(iconHelper.getAccentColor());
		
		lineDataSetA.setLineWidth(2.5f);
		lineDataSetA.setDrawCircles(false);
		
		lineDataSetA.setCircleColor(iconHelper.getAccentColor());
		lineDataSetA.setCircleSize(5f);
		lineDataSetA.setFillColor(iconHelper.getAccentColor());
		
		lineDataSetA.setDrawValues(false);
		lineDataSetA.setHighlightEnabled(false);
		// Bound to the left axis, whose 0 to 110 range configureChart sets.
		lineDataSetA.setAxisDependency(YAxis.AxisDependency.LEFT);

		lineData.addDataSet(lineDataSetA);
		return lineData;
	}

	/**
	 * Bound in ChartRenderTask.onPreExecute; it is null until the first render starts.
	 */
	private CombinedChart combinedChart;

	/**
	 * Sets chart interaction, the x axis labels and both y axis ranges: left 0 to 110 for measures
	 * with a dashed limit line at 130, right 0 to 10 for variations. It then loads the data.
	 */
	protected void configureChart() {

		combinedChart.setOnChartValueSelectedListener(this);
		combinedChart.setDrawGridBackground(false);
		Description desc = new Description();
		desc.setText("");
		combinedChart.setDescription(desc);
		combinedChart.setNoDataText(getString(R.string.a_no_services_alert));
		combinedChart.setTouchEnabled(true);
		combinedChart.setDragEnabled(true);
		combinedChart.setScaleEnabled(true);
		combinedChart.setPinchZoom(true);

		XAxis xAxis = combinedChart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setLabelRotationAngle(75f);
		xAxis.setTextColor(iconHelper.getTextColor());
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// Entry x values are epoch milliseconds, so casting back to long and formatting
				// gives the hour and minute of each sample.
				DateTime dateTime = new DateTime((long) value);
				return dateTime.toString("HH:mm");
			}
		});

		LimitLine ll1 = new LimitLine(130f, "Upper Limit");
		ll1.setLineWidth(4f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.setTextSize(10f);

		YAxis leftAxis = combinedChart.getAxisLeft();

		leftAxis.removeAllLimitLines(); // reset all limit lines to avoid
										// overlapping lines
		leftAxis.addLimitLine(ll1);
		leftAxis.setAxisMaxValue(110f);
		leftAxis.setAxisMinValue(0f);
		leftAxis.setStartAtZero(false);
		leftAxis.setDrawGridLines(false);
		leftAxis.setTextColor(iconHelper.getTextColor());
		leftAxis.setDrawLimitLinesBehindData(true);

		YAxis rightAxis = combinedChart.getAxisRight();
		rightAxis.setAxisMaxValue(10f);
		rightAxis.setAxisMinValue(0f);
		
		rightAxis.setDrawGridLines(false);
		rightAxis.setTextColor(iconHelper.getTextColor());

		updateChartData();
	}

	/**
	 * A line or scatter layer is added only when its first data set has entries. Each create call
	 * builds fresh objects from dataProvider, so the data set that is checked is not the one
	 * handed to the chart.
	 */
	private void updateChartData() {

		CombinedData data = new CombinedData();
		LineData serieALines = createLineData();

		if (serieALines.getDataSetByIndex(0).getEntryCount() > 0) {
			data.setData(createLineData());
		}

		if (createScatterData().getDataSetByIndex(0).getEntryCount() > 0) {
			data.setData(createScatterData());
		}

		combinedChart.setData(data);

	}

	/**
	 * Builds the variation points from series 1, aligned with the dates in the same way as
	 * createLineData. They are drawn as green crosses on the right axis, each labeled with its
	 * value.
	 */
	protected ScatterData createScatterData() {

		// series 1 holds the variations
		List<Double> serieData = dataProvider.getSeriesValues().get(1);
		List<DateTime> dates = dataProvider.getDates();

		ScatterData scatterData = new ScatterData();
		ArrayList<Entry> data = new ArrayList<Entry>();

		int cnt = 0;
		for (Double value : serieData) {
			if (value != null) {
				data.add(new Entry(dates.get(cnt).getMillis(),
						value.floatValue()));
			}
			cnt++;
		}
		ScatterDataSet ds = new ScatterDataSet(data, dataProvider.getLabels().get(1));
		ds.setColor(Color.GREEN);
		ds.setScatterShape(ScatterChart.ScatterShape.CROSS);
		ds.setScatterShapeSize(60.5f);
		ds.setDrawValues(true);
		ds.setValueFormatter(new IValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {
				// The cast truncates toward zero, so a value of 3.7 is labeled "3".
				return "" + (int) value;
			}
		});
		ds.setValueTextSize(10f);
		ds.setValueTextColor(iconHelper.getTextColor());
		ds.setAxisDependency(YAxis.AxisDependency.RIGHT);
		ds.setDrawHorizontalHighlightIndicator(false);
		ds.setDrawVerticalHighlightIndicator(false);

		scatterData.addDataSet(ds);

		return scatterData;
	}

	@Override
	public void onNothingSelected() {
	}

	// Chart interface
	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// data index 1 is the variations scatter data
		if (h.getDataIndex() == 1) {
			// The x value of the entry is epoch milliseconds held in a float (steps of about two
			// minutes), so half a slot is added before showVariationsDialog rounds down to its slot.
			DateTime datetime = new DateTime((long) h.getX() + 150000L);

			showVariationsDialog(datetime);
		}
	}


	/**
	 * Any of the four title labels opens the date picker preset to selectionStart. Both buttons go
	 * to dialogClickListener, which acts only on the positive one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitle0:
		case R.id.tvTitle1:
		case R.id.tvTitle2:
		case R.id.tvTitle3:
			DateTimeReminderDialog dtp = new DateTimeReminderDialog(
					getActivity());
			dtp.setDateTime(new DateTime(selectionStart));
			dtp.setButton(DialogInterface.BUTTON_POSITIVE, "Save",
					dialogClickListener);
			dtp.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					dialogClickListener);
			dtp.show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the layout, restores range and selection from the arguments, wires the title, zoom
	 * and action buttons, and starts the first load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.consumptionlinechart, container,
				false);
		
		databaseManager=DatabaseManager
				.getInstance();
		// processing intent if previously passed as a parameter
		Bundle args = getArguments();
		// The arguments are applied only when all four keys are present; otherwise the values held
		// by DateRangeFragment stay in effect.
		if ((args != null) && (args.containsKey("startFrom"))
				&& (args.containsKey("endTo")) && (args.containsKey("fromDate"))
				&& (args.containsKey("toDate"))) {
			rangeStart = args.getLong("startFrom");
			rangeEnd = args.getLong("endTo");
			selectionStart = args.getLong("fromDate");
			selectionEnd = args.getLong("toDate");
		}

		bindViews(rootView);
		loadAdView(rootView);

		title0View.setOnClickListener(this);
		title1View.setOnClickListener(this);
		title2View.setOnClickListener(this);
		title3View.setOnClickListener(this);

		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsumptionLineChartFragment.this.zoomIn();
			}
		});

		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsumptionLineChartFragment.this.zoomOut();
			}
		});

		setupRangeSeekBar(rootView, this, rangeStart, rangeEnd,
				selectionStart, selectionEnd, rangeChangeListener);

		// The first load starts only after bindViews and setupRangeSeekBar, because both tasks'
		// onPreExecute use the header views and DataLoadTask also uses the seek bar.
		if (getChartEngine() == ChartEngine.ACHARTENGINE) {
			startDataLoad();
		} else {
			startChartRender();
		}

		bindActionButtons(rootView);
		applyFullScreenLayout(rootView);

		return rootView;
	}

	/**
	 * Only tasks in the RUNNING state are cancelled, with interruption allowed; a task still
	 * pending is left as it is.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (dataLoadTask != null && dataLoadTask.getStatus() == AsyncTask.Status.RUNNING)
			dataLoadTask.cancel(true);

		if (chartRenderTask != null
				&& chartRenderTask.getStatus() == AsyncTask.Status.RUNNING)
			chartRenderTask.cancel(true);
	}

	/**
	 * Lists the app changes recorded in the five-minute slot around dateTime. The query runs from
	 * the rounded time to five minutes later minus one second, e.g. a time rounded to 14:05 covers
	 * 14:05:00 to 14:09:59.
	 */
	public void showVariationsDialog(DateTime dateTime) {
		DateTime roundedDateTime = BStatsUtility.roundMinutes(dateTime, 5);

		final Dialog dialog = new Dialog(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.vars, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);

		ListView listView = (ListView) v.findViewById(R.id.varList);

		SimpleDateFormat df4 = new SimpleDateFormat(
				getString(R.string.EEEE_dd_MMMM_yyyy_HH_mm));
		SimpleDateFormat df5 = new SimpleDateFormat(
				getString(R.string.HH_mm_ss));

		List<AppRowItem> items = new ArrayList<AppRowItem>();
		// package name of each shown row, in row order
		final List<String> packageNames = new ArrayList<String>();
		List<Apps> apps;
		apps = DatabaseManager.getInstance()
				.getAllAppsFromDateToDateOrderByDate(roundedDateTime,
						roundedDateTime.plusMinutes(5).minusSeconds(1), true);

		for (int i = 0; i < apps.size(); i++) {
			
			Apps app = apps.get(i);

			SimpleDateFormat dfDate = new SimpleDateFormat(
					getString(R.string.dd_MMM));
			SimpleDateFormat dfTime = new SimpleDateFormat(
					getString(R.string.HH_mm_ss));

			int drawableRes = 0;
			// Removed records get a minus icon and added ones a plus icon; any other status keeps
			// drawable 0.
			if (app.getStatus() == Apps.AppStatus.REMOVED.ordinal())
				drawableRes = R.drawable.w75_minus;

			if (app.getStatus() == Apps.AppStatus.ADDED.ordinal())
				drawableRes = R.drawable.w75_plus;

			// check if is an uninstall or app update
			if (app.getStatus() == Apps.AppStatus.REMOVED.ordinal()) {
				// A removal followed in the date-ordered list by a record for the same package
				// within 10 seconds counts as an update. One refresh row shows the later record
				// and i skips past it, e.g. removed 14:06:02 then added 14:06:09 gives a single
				// row at 14:06:09.
				if (i + 1 < apps.size()) {
					Apps nextApp = apps.get(i + 1);
					if (nextApp.getPackageName()
							.equals(app.getPackageName())) {
						int sec = Seconds.secondsBetween(app.getDate(),
								nextApp.getDate()).getSeconds();
						if (sec <= 10) {
							drawableRes = R.drawable.w75_refresh;
							i = i + 1;
							app = nextApp;
						}
					}
				}
			}

			String appName = app.getAppName();

			// When the record has no name, the name is taken from another stored record of the
			// same package, and failing that the package name itself is shown.
			if (appName == null) {
				Apps packageApp = DatabaseManager.getInstance()
						.getAppsFromPackageName(app
								.getPackageName());
				if (packageApp != null) {
					appName = packageApp.getAppName();
				}
			}

			if (appName == null)
				appName = app.getPackageName();

			items.add(new AppRowItem(
					appName,
					dfDate.format(app.getDate().toDate()) + " "
							+ dfTime.format(app.getDate()
									.toDate()),
					drawableRes));
			// packageNames runs parallel to items, so a clicked row's position picks its package.
			packageNames.add(app.getPackageName());
		}

		IconListAdapter adapter = new IconListAdapter(getActivity(), iconHelper,
				R.layout.dialog_varrow, items);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()

		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="
						+ packageNames.get(position)));
				startActivity(intent);
			}
		});

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		// With LEFT and CENTER_VERTICAL gravity, x is a pixel offset from the left edge and y a
		// pixel offset from the vertical center; the width is a fixed 400 pixels.
		wmlp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		wmlp.x = 300; // x position
		wmlp.y = 300; // y position
		wmlp.width = 400;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.verticalMargin = 0.07f;

		dialog.setContentView(v);
		dialog.show();
	}

}
