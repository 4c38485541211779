/*
 * Shows the service statistics for the shared time window as a list, with one row per service name
 * and its value. Each load goes through ListLoadTask. Its onPreExecute disables the range seek bar
 * and shows the header progress. Its doInBackground builds a ServiceStatsLoader from the window in
 * ServiceFragmentBase. Its onPostExecute hands that loader to dataSource, after which populateList
 * and updateHeaderLabels refresh the screen. The window changes through the seek bar, through the
 * date dialog opened from the header labels, or through the page arguments, and each change starts
 * a new load. The action buttons export the window to CSV and open the exclusions screen.
 */
package com.tellaro.usage;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tellaro.Activitiy.BStatsExclusionsActivity;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.Util.DateTimeReminderDialog;
import com.tellaro.Util.SwipeListener;
import com.tellaro.chart.ServiceStatsLoader;
import com.tellaro.chart2.ItemListAdapter;
import com.tellaro.chart2.ListItem;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.export.CsvExportThread;
import com.tellaro.prefs2.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.joda.time.DateTime;

public class ServiceListFragment extends ServiceFragmentBase implements View.OnClickListener, ArgumentReceiver {
    private static final String TAG = ServiceListFragment.class.getName();
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ServiceListFragment.class);
    private View rootView;
    /**
     * Dragging moves only the visible view inside the unchanged range. The new view is written to
     * the shared fields before the reload, so the task reads it.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener<Long> rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
            ServiceFragmentBase.viewStart= minValue;
            ServiceFragmentBase.viewEnd = maxValue;
            startListLoad();
        }
    };
    private ListView listView;
    private ArrayList<ListItem> listItems;
    /**
     * Acts only on a DateTimeReminderDialog and only for a licensed user. Only the positive button
     * has a case, so Cancel closes the dialog with no change. Any exception is logged and
     * swallowed.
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
                                // The picked instant is accepted only between the first and last
                                // service dates, both inclusive. Otherwise a toast reports no data
                                // and the window stays as it was.
                                if ((now.getMillis()<=last) && (now.getMillis()>=first)) {
                                    // The range is the picked day, from its midnight to the next.
                                    // The view is the last SERVICES_INTERVAL hours of it, e.g. 6
                                    // gives 21,600,000 ms.
                                    ServiceFragmentBase.rangeStart = new DateTime(now.getMillis()).withTimeAtStartOfDay().getMillis();
                                    // 24 * 1000 * 60 * 60 is computed as an int and gives
                                    // 86,400,000, which fits, before it is added to the long.
                                    ServiceFragmentBase.rangeEnd = ServiceFragmentBase.rangeStart + 24 * 1000 * 60 * 60;
                                    ServiceFragmentBase.viewEnd = ServiceFragmentBase.rangeEnd;
                                    ServiceFragmentBase.viewStart = ServiceFragmentBase.viewEnd-PreferenceStore.getInt(getActivity(),"SERVICES_INTERVAL") * 1000L * 60 * 60;
                                    // The seek bar is rebuilt before the load so that its bounds
                                    // match the new day.
                                    setupRangeSeekBar(rootView, ServiceListFragment.this, ServiceFragmentBase.rangeStart, ServiceFragmentBase.rangeEnd, ServiceFragmentBase.viewStart, ServiceFragmentBase.viewEnd, rangeListener);
                                    startListLoad();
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
     * Only the latest task is kept here, and onDestroy cancels it if it is still running.
     */
    private ListLoadTask loadTask;

    /**
     * Loads one snapshot of service data for the current window. A new instance is made for every
     * load, because an AsyncTask can run only once.
     */
    protected class ListLoadTask extends AsyncTask<Context, Void, String> {
        // this load's data; onLoaded hands it to dataSource on the main thread
        private ServiceStatsLoader loaded;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Context... params) {
            // Runs off the main thread and reads the window from the shared fields at that moment,
            // so it uses whatever the last listener, dialog or argument wrote.
            loaded = new ServiceStatsLoader(getActivity(), ServiceFragmentBase.rangeStart, ServiceFragmentBase.rangeEnd, ServiceFragmentBase.viewStart, ServiceFragmentBase.viewEnd, 0, iconHelper.getTextColor());
            // The returned text is only forwarded to onLoaded, and nothing reads its content.
            return "abc";
        }

        /**
         * Runs on the main thread after doInBackground. All the steps share one try, so an
         * exception in one of them, for example populateList, skips the rest, including
         * re-enabling the seek bar.
         */
        protected void onLoaded(String result) {
            super.onPostExecute(result);
            // dataSource is replaced only here, on the main thread, so populateList and the action
            // buttons never see a loader that is still being built.
            dataSource = loaded;
            try {
                populateList();
                onDataLoaded();
                getActivity().setProgressBarIndeterminateVisibility(false);
                headerProgressLayout.setVisibility(View.GONE);
                updateHeaderLabels();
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rangeSeekBar.setEnabled(false);
            headerProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call starts a fresh task. A task still running from an earlier call is not stopped, and
     * when it ends it still replaces dataSource.
     */
    private void startListLoad() {
        loadTask = new ListLoadTask();
        loadTask.execute(getActivity());
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Rebuilds every row from dataSource on each load. It then shows either the list or the empty
     * image, depending on whether any names exist.
     */
    private void populateList() {
        listView = (ListView) rootView.findViewById(R.id.chartList);
        listItems = new ArrayList<ListItem>();

        // The minimum is tested before the maximum, and every row equal to it is marked. Values
        // {3, 7, 3} mark rows 1 and 3 as minimum and row 2 as maximum; all-equal values mark every
        // row as minimum. getPercentages() must hold at least as many entries as getNames().
        for (int i = 0; i < dataSource.getNames().size(); i++) {
            new ArrayList<>(Arrays.asList(BStatsUtility.boxDoubles(dataSource.getPercentages())));
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // the lowest and highest values get their own marker
            listItems.add(new ListItem("" + dataSource.getNames().get(i), "" + dataSource.getPercentages()[i],
                    dataSource.getPercentages()[i] == BStatsUtility.minimum(Arrays.asList(BStatsUtility.boxDoubles(dataSource.getPercentages()))) ? iconHelper.getMinIcon() : dataSource.getPercentages()[i] == BStatsUtility.maximum(Arrays.asList(BStatsUtility.boxDoubles(dataSource.getPercentages()))) ? iconHelper.getMaxIcon() : 0,
                    true));
        }
        // A new adapter is set on every load, which replaces the rows from the previous load.
        ItemListAdapter customAdapter = new ItemListAdapter(getActivity(), R.layout.row_revision, listItems);
        if (listView != null) {
            listView.setAdapter(customAdapter);
            listView.setOnTouchListener(new SwipeListener(ServiceListFragment.this));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });
        }
        // The empty image is set up and animated on every load; only the visibility chosen below
        // decides whether it shows.
        ImageView no_data = (ImageView) rootView.findViewById(R.id.ivEmpty);
        no_data.setImageResource(iconHelper.getEmptyIcon());
        no_data.startAnimation(blinkAnimation);
        // With no names, the loop above adds no rows, and the list is hidden in favour of the
        // blinking image.
        if (dataSource.getNames().size() == 0) {
            no_data.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the four header labels from the visible view. The date labels use the dd_MMM pattern
     * resource and the time labels use the EEE_HH_mm one, and all four are upper-cased.
     */
    private void updateHeaderLabels() {

        topTitleView.setText(this.getActivity().getString(R.string.a_active_services));
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.dd_MMM));
        title0View.setText(dateFormat.format(new DateTime(viewStart).toDate()).toUpperCase());
        title2View.setText(dateFormat.format(new DateTime(viewEnd).toDate()).toUpperCase());
        SimpleDateFormat dayTimeFormat = new SimpleDateFormat(getString(R.string.EEE_HH_mm));
        title1View.setText(dayTimeFormat.format(new DateTime(viewStart).toDate()).toUpperCase());
        title3View.setText(dayTimeFormat.format(new DateTime(viewEnd).toDate()).toUpperCase());
    }

    private void onDataLoaded() {
    }


    /**
     * Takes the four window values only when all four keys are present. If any key is missing, or
     * the bundle is null, the shared window stays as it is. In every case the seek bar is then
     * rebuilt and a load starts. Because the fields are static, new values also apply to every
     * other service fragment.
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
        setupRangeSeekBar(rootView, ServiceListFragment.this, rangeStart, rangeEnd, viewStart, viewEnd, rangeListener);
        startListLoad();
    }


    /**
     * Button A exports the current range and view to CSV. Button B opens the exclusions screen
     * with the packages from the current dataSource.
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
                // The device's ANDROID_ID, read from secure settings, is passed to the export
                // thread along with the window.
                String deviceId = Settings.Secure.getString(ServiceListFragment.this.getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
                // The progress dialog is created on the main thread and handed to the export
                // thread.
                final ProgressDialog csvDialog = ProgressDialog.show(ServiceListFragment.this.getActivity(), getString(R.string.pa_export_to_csv), getString(R.string.a_pd_export_in_progess));
                new CsvExportThread(ServiceListFragment.this, csvDialog,deviceId, rangeStart, rangeEnd, viewStart, viewEnd).start();
            }
        });
        actionButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ServiceListFragment.this.getActivity(), BStatsExclusionsActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Reads dataSource at the moment of the tap, so the packages come from the most
                // recently completed load.
                myIntent.putExtra("appPackages", ServiceListFragment.this.dataSource.getPackages());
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


    /**
     * Builds the view, then the seek bar, then the first load. databaseManager is set here, but
     * ServiceFragmentBase.onCreate runs earlier and skips its default window while databaseManager
     * is still null.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.servicespiechartlist, container, false);
        databaseManager = DatabaseManager.getInstance();
        bindViews(rootView);
        loadAdView(rootView);
        title0View.setOnClickListener(this); // start date 0
        title1View.setOnClickListener(this); // start time 0
        title2View.setOnClickListener(this); // end date 1
        title3View.setOnClickListener(this); // end time 1
        // receiveArguments below rebuilds the seek bar and starts the first load with the page's own
        // arguments, or without them the window prepared in ServiceFragmentBase.onCreate.
        setupRangeSeekBar(rootView, ServiceListFragment.this, rangeStart, rangeEnd, viewStart, viewEnd, rangeListener);
        receiveArguments(getArguments());
        bindActionButtons(rootView);
        applyFullScreenLayout(rootView);
        return rootView;
    }

    /**
     * Cancels the task only while it is running. cancel(true) may interrupt doInBackground, and a
     * cancelled task gets onCancelled instead of onPostExecute.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null && loadTask.getStatus() == ListLoadTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

}
