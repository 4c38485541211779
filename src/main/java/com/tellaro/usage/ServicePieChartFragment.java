/*
 * Shows the service statistics for the shared time window as a pie chart, drawn by one of two
 * chart libraries chosen through getChartEngine(). With ACHARTENGINE, PieInitTask builds the data
 * and the chart in the background, and addChartView places a GraphicalView in the
 * servicesPieChart2 container. With the other engine, PieLoadTask hides that container, loads the
 * data into dataSource, and draws it on the PieChart at R.id.chart through configurePieChart and
 * updatePieData. The window lives in the static fields of ServiceFragmentBase. It changes through
 * the seek bar, the date dialog or the page arguments, and each change checks the engine again and
 * starts the matching load.
 */
package com.tellaro.usage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.tellaro.Activitiy.BStatsExclusionsActivity;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;
import com.tellaro.Util.DateTimeReminderDialog;
import com.tellaro.Util.SwipeListener;
import com.tellaro.chart.ServiceStatsLoader;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.export.CsvExportThread;
import com.tellaro.prefs2.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.joda.time.DateTime;

public class ServicePieChartFragment extends ServiceFragmentBase implements View.OnClickListener, ArgumentReceiver {
    private static final String TAG = ServicePieChartFragment.class.getName();
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ServicePieChartFragment.class);
    /**
     * Dragging moves only the visible view inside the unchanged range, then reloads through the
     * engine currently in use.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener<Long> rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
            ServiceFragmentBase.viewStart= minValue;
            ServiceFragmentBase.viewEnd = maxValue;
            if (getChartEngine() == ChartEngine.ACHARTENGINE){
                startInitTask();
            }else{
                startPieLoad();
            }
        }
    };
    /**
     * The achartengine view built in addChartView; a new one is made on every load on that path.
     */
    private org.achartengine.GraphicalView chartView;
    private PieInitTask initTask;
    /**
     * Reused by startPieLoad until it finishes.
     */
    private PieLoadTask loadTask;
    private PieChart pieChart;
    /**
     * Only a DateTimeReminderDialog is handled, only for a licensed user, and only the positive
     * button changes anything. Any exception is logged and swallowed.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int operation) {
            try {
                if (dialog.getClass() == DateTimeReminderDialog.class) {

                    DateTimeReminderDialog dtd = (DateTimeReminderDialog) dialog;
                    if (LicenseActivity.isLicensed(getActivity())) {
                        switch (operation) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                DateTime now = dtd.getDateTime();
                                long first = BaseStatsFragment.databaseManager.getFirstDateService();
                                long last = BaseStatsFragment.databaseManager.getLastDateService();
                                // The picked instant must lie between the first and last service
                                // dates, both inclusive. Otherwise a toast reports no data and
                                // nothing changes.
                                if ((now.getMillis()<=last) && (now.getMillis()>=first)) {
                                    // The range is the picked day, from its midnight to the next.
                                    ServiceFragmentBase.rangeStart = new DateTime(now.getMillis()).withTimeAtStartOfDay().getMillis();
                                    ServiceFragmentBase.rangeEnd = ServiceFragmentBase.rangeStart + 24 * 1000 * 60 * 60;
                                    ServiceFragmentBase.viewEnd = ServiceFragmentBase.rangeEnd;
                                    // The view covers the last SERVICES_INTERVAL hours of the
                                    // picked day; for example, 12 gives 43,200,000 ms.
                                    ServiceFragmentBase.viewStart = ServiceFragmentBase.viewEnd-PreferenceStore.getInt(getActivity(),"SERVICES_INTERVAL") * 1000L * 60 * 60;
                                    // The seek bar is rebuilt before the load starts, so its
                                    // bounds match the new day.
                                    setupRangeSeekBar(rootView, ServicePieChartFragment.this, ServiceFragmentBase.rangeStart, ServiceFragmentBase.rangeEnd, ServiceFragmentBase.viewStart, ServiceFragmentBase.viewEnd, rangeListener);
                                    if (getChartEngine()==ChartEngine.ACHARTENGINE) {
                                        startInitTask();
                                    } else {
                                        startPieLoad();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.spca_no_data_for_this_day), Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        } // switch (operation)
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.sa_this_is_a_pro_feature),Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                LOG.error(">", e);
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes the activity as a parameter because PieLoadTask passes the one it stored when it was
     * created, while PieInitTask passes getActivity().
     */
    private void updateHeaderLabels(Activity activity) {

        topTitleView.setText(activity.getString(R.string.a_active_services));
        SimpleDateFormat dateFormat = new SimpleDateFormat(activity.getString(R.string.dd_MMM));

        title0View.setText(dateFormat.format(new DateTime(viewStart).toDate()).toUpperCase());
        title2View.setText(dateFormat.format(new DateTime(viewEnd).toDate()).toUpperCase());
        SimpleDateFormat dayTimeFormat = new SimpleDateFormat(activity.getString(R.string.EEE_HH_mm));
        title1View.setText(dayTimeFormat.format(new DateTime(viewStart).toDate()).toUpperCase());

        title3View.setText(dayTimeFormat.format(new DateTime(viewEnd).toDate()).toUpperCase());
    }

    /**
     * Called from PieLoadTask.onPostExecute with the data its doInBackground loaded, and relies on
     * pieChart having been looked up in onPreExecute.
     */
    private void configurePieChart(Activity activity) {
        // With percent values on, each slice shows its share of the total, and updatePieData adds
        // a PercentFormatter for the percent sign.
        pieChart.setUsePercentValues(true);
        Description desc = new Description();
        desc.setText("");

        pieChart.setDescription(desc);
        // The text the chart shows when no data has been set on it.
        pieChart.setNoDataText(activity.getString(R.string.a_no_services_alert));
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setRotationEnabled(false);
        // The data is set last, after all the display options.
        updatePieData();
    }

    /**
     * Creates a new task on every call because an AsyncTask can run only once. Earlier tasks are
     * not stopped.
     */
    private void startInitTask() {
        initTask = new PieInitTask();
        initTask.execute(getActivity());
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Runs after PieInitTask has filled dataSource and called buildChart on it.
     */
    private void addChartView() {
        LinearLayout servicesPieChart2 = (LinearLayout) rootView.findViewById(R.id.servicesPieChart2);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView noDataImage = new ImageView(getActivity());
        // Licensed users get the chart, or a blinking empty image when the load found no packages.
        // The container is cleared first, so only one of the two shows.
        if (LicenseActivity.isLicensed(getActivity())) {
            chartView = org.achartengine.ChartFactory.getPieChartView(getActivity(), dataSource.getDataset(), dataSource.getRenderer());
            SwipeListener sl = new SwipeListener(ServicePieChartFragment.this);
            chartView.setOnTouchListener(sl);
            servicesPieChart2.removeAllViews();
            if (dataSource.getPackages().size() > 0) {
                servicesPieChart2.addView(chartView, lp);
            } else {
                noDataImage.setImageResource(iconHelper.getEmptyIcon());
                noDataImage.startAnimation(blinkAnimation);
                servicesPieChart2.addView(noDataImage, lp);
            }
        } else {
            // unlicensed users only see a placeholder image
            ImageView appImage = new ImageView(getActivity());
            appImage.setImageResource(iconHelper.getLockIcon());
            servicesPieChart2.addView(appImage);
        }
    }

    private void onDataLoaded() {
    }


    /**
     * Loads data for the PieChart path. The activity is captured when the task is created, and it
     * is used for the loader, the header labels and the chart texts.
     */
    private class PieLoadTask extends AsyncTask<String, Void, String> {

        public Activity activity;

        public PieLoadTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            // Assigns dataSource directly from the background thread; onLoaded reads it afterwards
            // on the main thread.
            dataSource = new ServiceStatsLoader(activity, rangeStart, rangeEnd, viewStart, viewEnd, 0, iconHelper.getTextColor());
            // The returned text is passed on to onLoaded but never read.
            return "Executed";
        }

        /**
         * Configures and fills the chart, refreshes the header labels, clears any highlighted
         * slice, then redraws and animates along the x axis for 2500 ms.
         */
        protected void onLoaded(String result) {
            configurePieChart(activity);
            updateHeaderLabels(activity);
            pieChart.highlightValues(null);
            pieChart.invalidate();
            pieChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
            Legend legend = pieChart.getLegend();
            // Full-screen mode, which SummaryFragment sets, hides the legend and the slice labels.
            if (isFullScreen()) {
                legend.setEnabled(false);
                pieChart.setDrawEntryLabels(false);
            }
            // The legend's colour, form and layout are set even when it is hidden. Long rows of
            // names wrap onto extra lines.
            legend.setTextColor(iconHelper.getTextColor());

            legend.setForm(Legend.LegendForm.CIRCLE);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setWordWrapEnabled(true);
        }


        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            // Hides the achartengine container and the legend view so that only the PieChart
            // shows. It also looks up pieChart before configurePieChart needs it.
            LinearLayout servicesPieChart2 = (LinearLayout) rootView.findViewById(R.id.servicesPieChart2);
            servicesPieChart2.setVisibility(View.GONE);
            legendView.setVisibility(View.GONE);
            pieChart = (PieChart) rootView.findViewById(R.id.chart);
        }
    }

    /**
     * Reuses a task that has not run yet, and makes a new one only when none exists or the last
     * one has finished. It executes the task only when it is not already running. Example: a drag
     * during a load finds the task RUNNING and starts nothing, so the new view is loaded only on
     * the next change. Once the load has ended, the status is FINISHED and the next call makes a
     * fresh task.
     */
    private void startPieLoad() {
        if ((loadTask == null) || (loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            loadTask = new PieLoadTask(getActivity());
        }
        if ((null != loadTask) && (loadTask.getStatus() != AsyncTask.Status.RUNNING)) {
            loadTask.execute();
        }
    }

    /**
     * One slice per value, labelled by the label at the same index, so getNames() must hold at
     * least as many entries as getPercentages().
     */
    private void updatePieData() {
        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<PieEntry> valsComp1 = new ArrayList<>();


        // Each value becomes one slice, cast to float and labelled with the name at the same
        // index.
        for (int i = 0; i < dataSource.getPercentages().length; i++) {
            valsComp1.add(new PieEntry((float) dataSource.getPercentages()[i], dataSource.getNames().get(i)));
        }
        for (int i = 0; i < dataSource.getNames().size(); i++) {
            xVals.add(dataSource.getNames().get(i));
        }
        PieDataSet set = new PieDataSet(valsComp1, "");
        set.setSliceSpace(2f);
        set.setSelectionShift(5f);
        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colours from getColors() are copied in their given order into the list for the data set.
        for (int c : dataSource.getColors()) {
            colors.add(c);
        }
        set.setColors(colors);
        PieData data = new PieData(set);
        // The formatter shows each value as a percentage, which matches setUsePercentValues in
        // configurePieChart.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(iconHelper.getTextColor());
        pieChart.setEntryLabelColor(iconHelper.getTextColor());
        pieChart.setData(data);
    }

    /**
     * Takes the four window values only when all four keys exist; otherwise the shared window is
     * kept. It then rebuilds the seek bar and starts the load for the current engine. Because the
     * fields are static, new values also move the window of the other service fragments.
     */
    @Override
    public void receiveArguments(Bundle args) {
        if (args != null) {
            if (args.containsKey("startFrom") && args.containsKey("endTo")) {
                if (args.containsKey("fromDate") && args.containsKey("toDate")) {
                    this.rangeStart = args.getLong("startFrom");
                    this.rangeEnd = args.getLong("endTo");
                    this.viewStart = args.getLong("fromDate");
                    this.viewEnd = args.getLong("toDate");
                }
            }
        }
        setupRangeSeekBar(rootView, ServicePieChartFragment.this, rangeStart, rangeEnd, viewStart, viewEnd, rangeListener);
        if (getChartEngine() == ChartEngine.ACHARTENGINE) {
            startInitTask();
        } else {
            startPieLoad();
        }

    }


    /**
     * Button A exports the current range and view to CSV, together with the device ANDROID_ID and
     * a progress dialog. Button B opens the exclusions screen with the packages from the current
     * dataSource.
     */
    @Override
    public void bindActionButtons(View contentView) {
        super.bindActionButtons(contentView);
        // specific icons for this view
        actionButtonA.setIcon(R.drawable.w75_csv);
        actionButtonB.setIcon(R.drawable.w75_ball_point_pen);

        actionButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceId = Settings.Secure.getString(ServicePieChartFragment.this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                final ProgressDialog csvDialog = ProgressDialog.show(ServicePieChartFragment.this.getActivity(), getString(R.string.pa_export_to_csv), getString(R.string.a_pd_export_in_progess));
                new CsvExportThread(ServicePieChartFragment.this, csvDialog, deviceId, ServiceFragmentBase.rangeStart, ServiceFragmentBase.rangeEnd, ServiceFragmentBase.viewStart, ServiceFragmentBase.viewEnd).start();
            }
        });
        actionButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ServicePieChartFragment.this.getActivity(), BStatsExclusionsActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.putExtra("appPackages", ServicePieChartFragment.this.dataSource.getPackages());
                startActivity(myIntent);
            }
        });

    }

    /**
     * A tap on any of the four header labels opens the date dialog set to the view start, and
     * dialogListener applies the choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitle3:
            case R.id.tvTitle2:
            case R.id.tvTitle1:
            case R.id.tvTitle0:
                DateTimeReminderDialog dateDialog = new DateTimeReminderDialog(getActivity());
                dateDialog.setDateTime(new DateTime(viewStart));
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

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before receiveArguments, which builds the seek bar into it and starts the
        // first load.
        rootView = inflater.inflate(R.layout.servicespiechart, container, false);
        // databaseManager is set here, but ServiceFragmentBase.onCreate ran earlier and leaves the
        // window unchanged while databaseManager is null.
        databaseManager = DatabaseManager.getInstance();
        bindViews(rootView);
        loadAdView(rootView);
        title0View.setOnClickListener(this); // start date 0
        title1View.setOnClickListener(this); // start time 0
        title2View.setOnClickListener(this); // end date 1
        title3View.setOnClickListener(this); // end time 1
        // The page's own arguments, set by the pager adapter, or without them the window that
        // ServiceFragmentBase.onCreate prepared.
        receiveArguments(getArguments());
        bindActionButtons(rootView);
        applyFullScreenLayout(rootView);
        return rootView;
    }

    /**
     * Only a running PieInitTask is cancelled. cancel(true) may interrupt doInBackground, and
     * onPostExecute is then not called.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (initTask != null && initTask.getStatus() == PieInitTask.Status.RUNNING) {
            initTask.cancel(true);
        }
    }

    /**
     * Loads the data and builds the achartengine chart off the main thread. onPreExecute disables
     * the seek bar and shows the header progress. onPostExecute adds the chart view, updates the
     * labels and re-enables the seek bar.
     */
    protected class PieInitTask extends AsyncTask<Context, Void, String> {


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Context... params) {
            dataSource = new ServiceStatsLoader(getActivity(), rangeStart, rangeEnd, viewStart, viewEnd, 0, iconHelper.getTextColor());
            // buildChart runs on the background thread, before addChartView reads getDataset() and
            // getRenderer() on the main thread.
            dataSource.buildChart();
            return "abc";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // All the steps share one try, so an exception in addChartView skips the rest,
            // including re-enabling the seek bar, and is only printed.
            try {
                addChartView();
                onDataLoaded();
                getActivity().setProgressBarIndeterminateVisibility(false);
                headerProgressLayout.setVisibility(View.GONE);
                updateHeaderLabels(getActivity());
                rangeSeekBar.setEnabled(true);
                Log.d(TAG, ".setProgressBarIndeterminateVisibility(false)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rangeSeekBar.setEnabled(false);
            headerProgressLayout.setVisibility(View.VISIBLE);
        }
    }
}
