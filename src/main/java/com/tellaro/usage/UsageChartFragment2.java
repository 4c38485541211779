/*
 * Shows one day of hourly usage as a line chart, drawn by one of two chart engines depending on
 * getChartEngine(). On the AChartEngine path, ChartDataTask builds a DailyUsageChart off the UI
 * thread and addChartView places its GraphicalView. On the other path, ChartRenderTask builds the
 * DailyUsageChart and then setupChart and populateChartData fill the LineChart. The day shown is
 * the static toDate, kept within the static startTime..endTime range. Arguments, the range seek
 * bar, swipes and the date dialog each move toDate, rebuild the seek bar and reload through the
 * same engine switch. Tapping an hour point passes a one-hour window to pager page 4.
 */
package com.tellaro.usage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;
import com.tellaro.Util.ColorUtils;
import com.tellaro.Util.DateTimeReminderDialog;
import com.tellaro.Util.SwipeListener;
import com.tellaro.chart.DailyUsageChart;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.export.CsvExportThread;
import com.tellaro.prefs2.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Listens for title taps, for value selection on the LineChart, and for arguments handed over by
 * the pager adapter.
 */
public class UsageChartFragment2 extends UsageFragment implements View.OnClickListener, OnChartValueSelectedListener, ArgumentReceiver {

    /**
     * The AChartEngine view is recreated by addChartView on every load, and the previous one is
     * removed from its container.
     */
    private GraphicalView chartView;
    /**
     * Written in the background by whichever task ran last and read on the UI thread in
     * onPostExecute. It supplies the labels, dates and value lists for both the header and the
     * chart.
     */
    private DailyUsageChart chartData;
    /**
     * Kept so that onDestroy can cancel a load that is still running; startDataLoad replaces it
     * with each call.
     */
    private ChartDataTask chartDataTask;
    /**
     * Reused by renderChart until it finishes, because an AsyncTask instance can execute only
     * once.
     */
    private ChartRenderTask chartRenderTask;

    /**
     * Stays null until the first ChartRenderTask.onPreExecute looks it up, so the LineChart
     * methods below depend on a render having started.
     */
    private LineChart lineChart;

    /**
     * Held so that listeners and tasks running after onCreateView can still find views in this
     * layout.
     */
    private View rootView;

    private static final String TAG = UsageChartFragment2.class.getName();
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(UsageChartFragment2.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.usagelinechart, container, false);

        databaseManager = DatabaseManager.getInstance();

        // User Interface Setup
        bindViews(rootView);
        loadAdView(rootView);

        // Listeners Setup
        title0View.setOnClickListener(this);
        // Tapping either title opens the date dialog through onClick.
        title1View.setOnClickListener(this);

        // Initial Data Setup
        receiveArguments(getArguments());

        bindActionButtons(rootView);

        applyFullScreenLayout(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only tasks that are still running get cancelled. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so no view of the destroyed fragment is updated afterwards.
        if(this.chartDataTask != null && this.chartDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.chartDataTask.cancel(true);
        }

        if(this.chartRenderTask != null && this.chartRenderTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.chartRenderTask.cancel(true);
        }
    }

    /**
     * Only the right thumb matters here: its value becomes the shown day, and minValue is not
     * read. Every change reloads through the engine switch.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
            UsageFragment.toDate = maxValue;

            if(getChartEngine() == ChartEngine.ACHARTENGINE) {
                startDataLoad();
            }
            else {
                renderChart();
            }

        }
    };

    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            try {

                // The class is compared exactly, so only a DateTimeReminderDialog, and no
                // subclass, is handled.
                if (dialog.getClass() == DateTimeReminderDialog.class) {

                    // Non-pro users see a toast and the displayed range stays unchanged.
                    if (LicenseActivity.isProVersion(getActivity()) == false) {
                        Toast.makeText(getActivity(), getString(R.string.sa_this_is_a_pro_feature), Toast.LENGTH_SHORT).show();
                    }
                    else {

                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:

                                DateTime selectedDay = ((DateTimeReminderDialog) dialog).getDateTime();

                                // Joda's withDayOfWeek stays within the ISO week, which starts on
                                // Monday, and keeps the time of day. For a Wednesday at 14:00,
                                // firstDay is that week's Monday at 14:00 and lastDay is its
                                // Sunday at 14:00.
                                DateTime firstDay = selectedDay.withDayOfWeek(DateTimeConstants.MONDAY);
                                DateTime lastDay = selectedDay.withDayOfWeek(DateTimeConstants.SUNDAY);

                                long midnightSelectedDay = (new DateTime(selectedDay.getMillis())).getMillis();

                                if (midnightSelectedDay > lastDay.getMillis() || midnightSelectedDay < firstDay.getMillis()) {
                                    Toast.makeText(getActivity(), getString(R.string.ulca_no_data_for_this_day), Toast.LENGTH_LONG).show();
                                }
                                else {

                                    // The range becomes the selected week at start of day.
                                    // Wednesday at 14:00 gives startTime Monday 00:00, endTime
                                    // Sunday 00:00 and toDate Wednesday 00:00.
                                    startTime = firstDay.withTimeAtStartOfDay().getMillis();
                                    endTime = lastDay.withTimeAtStartOfDay().getMillis();

                                    toDate = (new DateTime(selectedDay.getMillis())).withTimeAtStartOfDay().getMillis();

                                    // The seek bar is rebuilt before reloading so that its range
                                    // and thumb match the new week and day. selectedDate is passed
                                    // through unchanged.
                                    setupRangeSeekBar(rootView, UsageChartFragment2.this, startTime, endTime, selectedDate, toDate, rangeListener);

                                    if(getChartEngine() == ChartEngine.ACHARTENGINE) {
                                        startDataLoad();
                                    }
                                    else {
                                        renderChart();
                                    }

                                }

                                break;

                            // Cancel and any other button close the dialog without changing the
                            // range.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:

                                break;

                        }
                    }

                }

            }
            catch (Exception e) {
                // Any exception while handling the dialog is logged and swallowed, so the dialog
                // closes and the previous range stays in place.
                LOG.error(">", e);
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void setupRangeSeekBar(View rootView, Fragment usageFragment, long startDate, long endDate, long selectedDate, long toDate,
            RangeSeekBar.OnRangeSeekBarChangeListener rangeListener) {
        super.setupRangeSeekBar(rootView, usageFragment, startDate, endDate, selectedDate, toDate, rangeListener);
    }

    /**
     * A new task is created on each call because an AsyncTask runs only once. Header progress and
     * the seek bar lock come from onPreExecute.
     */
    private void startDataLoad() {
    	chartDataTask = new ChartDataTask();
        chartDataTask.execute(getActivity());
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    private void onDataLoaded() {

    }

    private class ChartDataTask extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            return loadChartData(params);
        }

        /**
         * Builds the whole DailyUsageChart for the day at toDate, including buildChart, away from
         * the UI thread. addChartView then only wraps the prepared dataset and renderer.
         */
        private String loadChartData(Context[] params) {
            chartData = new DailyUsageChart(getActivity(), new DateTime(toDate), null, 0,
                    iconHelper.getAccentColor(), iconHelper.getTextColor());
            chartData.buildChart();

            // The returned string carries no data; the result is read from chartData.
            return "abc";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            onDataLoadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The seek bar is disabled so the range cannot change mid-load; onDataLoadFinished
            // re-enables it.
            headerProgressLayout.setVisibility(View.VISIBLE);
            rangeSeekBar.setEnabled(false);

        }

        /**
         * Runs on the UI thread after the load. If updateHeader or addChartView throws, the
         * exception is printed and the remaining steps are skipped, so the header progress stays
         * visible and the seek bar stays disabled.
         */
        protected void onDataLoadFinished(String result) {
            super.onPostExecute(result);

            try {
                updateHeader();
                addChartView();

                onDataLoaded();

                getActivity().setProgressBarIndeterminateVisibility(false);
                headerProgressLayout.setVisibility(View.GONE);
                rangeSeekBar.setEnabled(true);

                Log.d(TAG, ".setProgressBarIndeterminateVisibility(false)");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void updateHeader() {

        // Masking with 0xFFFFFF drops the alpha byte, and %06X zero-pads to six hex digits. For
        // example, 0xFF2196F3 becomes "#2196F3", a form the HTML font tag accepts.
        String accentColorHex = String.format("#%06X", 0xFFFFFF & iconHelper.getAccentColor());

        String labelHtml;
        // When this preference is on, a third, red legend entry uses label 2, so chartData must
        // then supply at least three labels; otherwise it must supply at least two.
        if (PreferenceStore.getBoolean(getActivity(), "ignoreonairplanemode")) {
            // Each legend entry is the same symbol character followed by its label, coloured to
            // match its series.
            labelHtml = "<font color='" + accentColorHex + "'>" + ColorUtils.toChar(0x25A0) + " " + chartData.getLabels().get(0) + " </font>" + "<font color='yellow'>"
                    + ColorUtils.toChar(0x25A0) + " " + chartData.getLabels().get(1) + " " + "</font>" + "<font color='red'>"
                    + ColorUtils.toChar(0x25A0) + " " + chartData.getLabels().get(2) + " " + "</font>";

        }
        else {
            labelHtml = "<font color='" + accentColorHex + "'>" + ColorUtils.toChar(0x25A0) + " " + chartData.getLabels().get(0) + " </font>" + "<font color='yellow'>"
                    + ColorUtils.toChar(0x25A0) + " " + chartData.getLabels().get(1) + " </font>";
        }

        legendView.setTypeface(typeface);
        legendView.setText(Html.fromHtml(labelHtml));

        // The top title is fixed, and the day shown appears in the two title views below.
        topTitleView.setText(getActivity().getString(R.string.a_last_day_usage));

        Date date = (new DateTime(toDate)).toDate();
        // The date and weekday patterns come from string resources, so their format can differ per
        // locale. Both results are upper-cased before display.
        String dateLabel = new SimpleDateFormat(getString(R.string.dd_MMM)).format(date);

        title0View.setText(dateLabel.toUpperCase());

        String dayLabel = new SimpleDateFormat(getString(R.string.EEE)).format(date);
        title1View.setText(dayLabel.toUpperCase());
    }

    // for AChartEngine
    private void addChartView() {

        LinearLayout parentLayout = (LinearLayout) rootView.findViewById(R.id.lineChart2);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView noDataView = new ImageView(getActivity());

		if (LicenseActivity.isProVersion(getActivity())) {

            chartView = chartData.createChartView(getActivity(), chartData.getDataset(),
                    chartData.getRenderer(), "HH:mm");

            chartView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Returns null when the tap did not land on a point, and the click is then
                    // ignored.
                    SeriesSelection currentSelectedPoint = chartView.getCurrentSeriesAndPoint();

                    if (currentSelectedPoint != null) {
                        int datasetIndex = currentSelectedPoint.getSeriesIndex();
                        int index = currentSelectedPoint.getPointIndex();

                        // The point index is used directly as an index into chartData.getDates().
                        DateTime date = (DateTime) chartData.getDates().get(index);

                        Bundle data = null;

                        // Only series 0 navigates. The week range is kept, and fromDate..toDate
                        // covers one hour from the tapped point, so a 14:00 point gives 14:00 to
                        // 15:00.
                        switch (datasetIndex) {
                            case 0:

                                data = new Bundle();
                                data.putLong("startFrom", startTime);
                                data.putLong("endTo", endTime);

                                data.putLong("fromDate", date.getMillis());
                                data.putLong("toDate", date.plusHours(1).getMillis());

                                ViewPager vpStats = (ViewPager) getActivity().findViewById(R.id.pager);
                                StatsPagerAdapter pagerAdapter = (StatsPagerAdapter) vpStats.getAdapter();
                                // The pager switches to page 4 first, and only then does the
                                // adapter receive the arguments for that page.
                                vpStats.setCurrentItem(4);
                                pagerAdapter.setArgs(data);

                                break;
                        }
                    }

                }
            });

            SwipeListener swipeListener = new SwipeListener(this);
            this.chartView.setOnTouchListener(swipeListener);

            if (parentLayout != null) {
                // The container is cleared first so that each reload replaces the chart instead of
                // adding another one.
                parentLayout.removeAllViews();

                // A line needs at least two points, so zero or one date shows the empty icon
                // instead.
                if (chartData.getDates().size() > 1) {
                    parentLayout.addView(chartView, params);
                }
                else {
                    noDataView.setImageResource(iconHelper.getEmptyIcon());
                    noDataView.startAnimation(blinkAnimation);

                    parentLayout.addView(noDataView, params);
                }
            }
        }
        else {
            noDataView = new ImageView(this.getActivity());
            noDataView.setImageResource(iconHelper.getLockIcon());
            parentLayout.addView(noDataView);
        }

    }

    /**
     * A task is created when none exists or the last one has finished, and it is executed only if
     * it is not running. A call made while a render is running is dropped rather than queued.
     */
    private void renderChart() {
        if(
            (this.chartRenderTask == null)
                ||
            (this.chartRenderTask.getStatus() == AsyncTask.Status.FINISHED)
        ) {
            this.chartRenderTask = new ChartRenderTask();
        }

        if(
            (this.chartRenderTask != null)
                &&
            (this.chartRenderTask.getStatus() != AsyncTask.Status.RUNNING)
        ) {
            this.chartRenderTask.execute();
        }
    }

    /**
     * Renders through MPAndroidChart. The UI-thread steps bracket a background step that only
     * constructs the DailyUsageChart.
     */
    private class ChartRenderTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            View chartContainer = rootView.findViewById(R.id.lineChart2);
            // The AChartEngine container and the HTML legend are hidden because the LineChart
            // draws its own legend.
            chartContainer.setVisibility(View.GONE);
            legendView.setVisibility(View.GONE);

            // The chart is looked up here because onPreExecute runs on the UI thread, before
            // doInBackground.
            lineChart = (LineChart) rootView.findViewById(R.id.chart);
        }

        @Override
        protected String doInBackground(String... strings) {
            return drawChart(strings);
        }

        private String drawChart(String... params) {
            chartData = new DailyUsageChart(getActivity(), new DateTime(toDate), null, 0, iconHelper.getAccentColor(), iconHelper.getTextColor());

            return "Executed";
        }

        protected void onPostExecute(String result) {
            onChartRendered(result);
        }

        private void onChartRendered(String result) {
            // The chart is configured and filled first, then redrawn and animated along the x axis
            // for 2500 ms.
            setupChart();
            lineChart.invalidate();
            lineChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

            Legend legend = lineChart.getLegend();
            // In full-screen mode the chart legend is hidden, but its colour and form are still
            // set.
            if(isFullScreen()) {
                legend.setEnabled(false);
            }

            legend.setTextColor(iconHelper.getTextColor());
            legend.setForm(Legend.LegendForm.SQUARE);

            // updateHeader reads the chartData that doInBackground built.
            updateHeader();
        }
    }

    /**
     * Setup order matters: the axes are configured first, and populateChartData sets the data
     * last.
     */
    private void setupChart() {
        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setDrawGridBackground(false);

        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        lineChart.setNoDataText(getString(R.string.a_no_services_alert));
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setPinchZoom(true);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(75f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {


            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // X values are epoch milliseconds, so each label is the hour of day in the default
                // time zone. The float precision loss stays well under an hour.
                return new DateTime((long) value).toString("HH");
            }

        });

        xAxis.setTextColor(iconHelper.getTextColor());

        // This line sits at a fixed value of 130 on the left axis. With the axis maximum set
        // below, it appears only when the maximum hourly usage is at least 127.
        LimitLine upperLimitLine = new LimitLine(130f, "Upper Limit");
        upperLimitLine.setLineWidth(4f);
        upperLimitLine.enableDashedLine(10f, 10f, 0f);
        upperLimitLine.setTextSize(10f);

        YAxis upperLimitAxis = lineChart.getAxisLeft();

        upperLimitAxis.removeAllLimitLines();
        upperLimitAxis.addLimitLine(upperLimitLine);

        // Three units of headroom are added above the peak, so a maximum of 40 gives a 0..43 axis.
        upperLimitAxis.setAxisMaxValue((float) chartData.getMaxHourlyUsage() + 3f);

        upperLimitAxis.setAxisMinValue(0f);
        upperLimitAxis.setStartAtZero(false);

        upperLimitAxis.setDrawGridLines(false);
        upperLimitAxis.setTextColor(iconHelper.getTextColor());

        // limit lines are drawn behind data (and not on top)
        upperLimitAxis.setDrawLimitLinesBehindData(true);

        // Only the left axis is labelled.
        lineChart.getAxisRight().setEnabled(false);

        populateChartData();
    }

    /**
     * Pairs value i of each series with dates.get(i), so every value list must be no longer than
     * the dates list. An empty series is left out, which shifts the indexes of the later series in
     * LineData.
     */
    private void populateChartData() {
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        List<Double> hourlyUsageValues = chartData.getHourlyUsage();
        List<DateTime> datetimes = chartData.getDates();

        for (int index = 0; index < hourlyUsageValues.size(); index++) {
            float val = hourlyUsageValues.get(index).floatValue();
            // A float has a 24-bit mantissa, so millisecond timestamps around 1.5e12 round to
            // steps of 131072 ms (about 2 minutes). Hour labels are unaffected, and onValueSelected
            // rounds a tapped time back to its hour.
            yVals.add(new Entry(datetimes.get(index).getMillis(), val));
        }

        LineDataSet hourlyUsageLineDataset = new LineDataSet(yVals, chartData.getLabels().get(0));
        hourlyUsageLineDataset.setColor(iconHelper.getAccentColor());
        hourlyUsageLineDataset.setCircleColor(iconHelper.getAccentColor());
        hourlyUsageLineDataset.setLineWidth(2.5f);
        hourlyUsageLineDataset.setCircleSize(4f);
        hourlyUsageLineDataset.setDrawCircleHole(false);
        hourlyUsageLineDataset.setValueTextColor(iconHelper.getTextColor());

        hourlyUsageLineDataset.setFillColor(iconHelper.getAccentColor());

        ArrayList<ILineDataSet> linesData = new ArrayList<ILineDataSet>();

        // If the hourly series is empty, the charging series becomes dataset 0 and is the one
        // onValueSelected navigates from.
        if (hourlyUsageLineDataset.getEntryCount() > 0) {
            linesData.add(hourlyUsageLineDataset);
        }

        // The second series uses getChargingValues, and it is included only when chartData has
        // more than one label.
        if (chartData.getLabels().size() > 1) {
            ArrayList<Entry> chargingEntries = new ArrayList<Entry>();
            List<Double> chargingValues = chartData.getChargingValues();

            for (int index = 0; index < chargingValues.size(); index++) {
                float val = chargingValues.get(index).floatValue();
                chargingEntries.add(new Entry(datetimes.get(index).getMillis(), val));
            }

            LineDataSet chargingLineDataset = new LineDataSet(chargingEntries, chartData.getLabels().get(1));
            chargingLineDataset.setColor(ColorUtils.orange);
            chargingLineDataset.setCircleColor(ColorUtils.orange);
            chargingLineDataset.setFillColor(ColorUtils.orange);
            chargingLineDataset.setDrawCircleHole(false);
            // Only the hourly series draws value labels; the charging and airplane lines stay
            // unlabeled.
            chargingLineDataset.setDrawValues(false);
            chargingLineDataset.setValueTextColor(iconHelper.getTextColor());

            if (chargingLineDataset.getEntryCount() > 0) {
                linesData.add(chargingLineDataset);
            }
        }

        // The third series is read from getSeriesData() at index 2 and drawn in red.
        if (chartData.getLabels().size() > 2) {
            ArrayList<Entry> airplaneEntries = new ArrayList<Entry>();
            List<Double> airplaneValues = chartData.getSeriesData().get(2);

            for (int index = 0; index < airplaneValues.size(); index++) {
                float val = airplaneValues.get(index).floatValue();
                airplaneEntries.add(new Entry(datetimes.get(index).getMillis(), val));
            }

            LineDataSet airplaneLineDataset = new LineDataSet(airplaneEntries, chartData.getLabels().get(2));
            airplaneLineDataset.setColor(Color.RED);
            airplaneLineDataset.setCircleColor(Color.RED);
            airplaneLineDataset.setFillColor(Color.RED);
            airplaneLineDataset.setDrawCircleHole(false);
            airplaneLineDataset.setDrawValues(false);

            if (airplaneLineDataset.getEntryCount() > 0) {
                linesData.add(airplaneLineDataset);
            }
        }

        LineData data = new LineData(linesData);
        // The formatter applies to every dataset, but only the hourly series draws values, each
        // with a percent sign added.
        data.setValueFormatter(new PercentFormatter());
        lineChart.setData(data);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // h.getX() is the float-rounded epoch millisecond of the point, off by up to about a
        // minute, so it is rounded to the nearest full hour, the point's own.
        DateTime date = new DateTime((long)h.getX()).plusMinutes(30).hourOfDay().roundFloorCopy();

        // Only dataset 0 navigates. Unlike the AChartEngine path, the range passed on is the
        // tapped point's own day, midnight to midnight plus 24 hours, not the current week.
        int datasetIndex = h.getDataSetIndex();

        Bundle data = null;

        switch (datasetIndex) {
            case 0:

                data = new Bundle();

                data.putLong("startFrom", date.withTimeAtStartOfDay().getMillis());
                data.putLong("endTo", date.withTimeAtStartOfDay().plusHours(24).getMillis());

                data.putLong("fromDate", date.getMillis());
                data.putLong("toDate", date.plusHours(1).getMillis());

                // If the pager or its adapter is missing or of another type, the exception is
                // printed and the selection is ignored.
                try {
                    ViewPager vpStats = (ViewPager) getActivity().findViewById(R.id.pager);
                    StatsPagerAdapter pagerAdapter = (StatsPagerAdapter) vpStats.getAdapter();
                    vpStats.setCurrentItem(4);
                    pagerAdapter.setArgs(data);
                }
                catch (Exception err) {
                    err.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void receiveArguments(Bundle args) {
        // All three keys are needed; otherwise the current static range is kept. onCreateView
        // passes the page's own arguments, which the pager adapter set.
        if (args != null && args.containsKey("startFrom") && args.containsKey("endTo")
                && args.containsKey("toDate")) {

            startTime = args.getLong("startFrom");
            endTime = args.getLong("endTo");

            toDate = args.getLong("toDate");
        }

        // This runs even when no arguments applied, so the seek bar is rebuilt and the chart
        // reloads from the current static range.
        setupRangeSeekBar(rootView, this, startTime, endTime, selectedDate, toDate, rangeListener);

        if(getChartEngine() == ChartEngine.ACHARTENGINE) {
            startDataLoad();
        }
        else {
            renderChart();
        }
    }

    @Override
    public void onLeftToRightSwipe() {
        // The step is a fixed 86,400,000 ms rather than a calendar day.
        long twentyFourHoursMillis = (24L * 3600L * 1000L);
        long minusTwentyFourHours = toDate - twentyFourHoursMillis;

        // The result is clamped at the start of the range. With startTime at Monday 00:00, a
        // toDate of Monday 12:00 would fall before it, so toDate becomes Monday 00:00.
        if(minusTwentyFourHours <= startTime) {
            toDate = startTime;
        }
        else {
            toDate = minusTwentyFourHours;
        }

        setupRangeSeekBar(rootView, this, startTime, endTime, selectedDate, toDate, rangeListener);
        if(getChartEngine() == ChartEngine.ACHARTENGINE) {
            startDataLoad();
        }
        else {
            renderChart();
        }
    }

    @Override
    public void onRightToLeftSwipe() {
        long twentyFourHoursMillis = (24L * 3600L * 1000L);
        long plusTwentyFourHours = toDate + twentyFourHoursMillis;

        // The result is clamped at the end of the range. With endTime at Sunday 00:00, a toDate of
        // Saturday 12:00 moves to Sunday 00:00, not Sunday 12:00.
        if(plusTwentyFourHours >= endTime) {
            toDate = endTime;
        }
        else {
            toDate = plusTwentyFourHours;
        }

        setupRangeSeekBar(rootView, this, startTime, endTime, selectedDate, toDate, rangeListener);
        if(getChartEngine() == ChartEngine.ACHARTENGINE) {
            startDataLoad();
        }
        else {
            renderChart();
        }
    }

    @Override
    public void bindActionButtons(View parentView) {
        super.bindActionButtons(parentView);

        // Button A exports CSV and button B toggles the airplane-mode series.
        actionButtonA.setIcon(R.drawable.w75_csv);
        actionButtonB.setIcon(R.drawable.w75_airplane);

        actionButtonA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The device's ANDROID_ID is read on each tap and passed with the static range
                // values to the export thread.
                String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

                // The dialog is shown on the UI thread before the thread starts, and the thread
                // receives it.
                ProgressDialog dialog = ProgressDialog.show(
                        getActivity(),
                        getString(R.string.pa_export_to_csv),
                        getString(R.string.a_pd_export_in_progess)
                );

                (new CsvExportThread(
                    UsageChartFragment2.this,
                    dialog,
                    androidId,
                    UsageFragment.startTime,
                    UsageFragment.endTime,
                    UsageFragment.selectedDate,
                    UsageFragment.toDate
                )).start();
            }

        });

        actionButtonB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Flips the stored flag. The reload that follows shows or hides the third legend
                // entry, which updateHeader reads from this preference.
                boolean ignoreOnAirplaneMode = PreferenceStore.getBoolean(getActivity(), "ignoreonairplanemode");
                PreferenceStore.setValue(getActivity(), "ignoreonairplanemode", !ignoreOnAirplaneMode);

                if(getChartEngine() == ChartEngine.ACHARTENGINE) {
                    startDataLoad();
                }
                else {
                    renderChart();
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitle0:
            case R.id.tvTitle1:
            case R.id.tvTitle2:
            case R.id.tvTitle3:
                // The dialog opens at the current toDate, and both of its buttons report to
                // dialogListener, which tells them apart by which.
                DateTimeReminderDialog reminderDialog = new DateTimeReminderDialog(getActivity());
                reminderDialog.setDateTime(new DateTime(toDate));

                reminderDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", dialogListener);
                reminderDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", dialogListener);

                reminderDialog.show();
                break;
            default:
                break;
        }

    }

}
