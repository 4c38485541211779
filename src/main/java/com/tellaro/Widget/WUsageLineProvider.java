/*
 * Draws a daily-usage line chart into home-screen widgets for licensed users, and a license prompt
 * for everyone else. Broadcasts reach onReceive, which passes the recognised actions to onUpdate.
 * onUpdate reloads each widget's stored colors, settings flag and interval, and on Jelly Bean and
 * later goes through onAppWidgetOptionsChanged to pick up the widget size before calling
 * updateWidget. updateWidget saves the settings, runs setupChart, buildChart and buildChartView in
 * that order, renders the chart to a bitmap and pushes the RemoteViews. The instance fields for
 * colors, sizes, dates and the chart are shared by these calls and are overwritten for each widget
 * in turn.
 */
package com.tellaro.Widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.Activitiy.MainActivity;
import com.tellaro.R;
import com.tellaro.Util.ThemeManager;
import com.tellaro.chart.ChartUtils;
import com.tellaro.chart.DailyUsageChart;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.prefs2.PreferenceStore;

import java.util.Locale;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * App Widget Provider class.<br>
 */
public class WUsageLineProvider extends BStatsAppWidgetProvider {
    private static final Logger log = LoggerFactory.getLogger(WUsageLineProvider.class);

    /**
     * Context of the most recent callback; setupChart and buildChartView read it, so it has to be
     * set before either runs.
     */
    private Context context;
    private RemoteViews remoteViews;
    private LinearLayout chartContainer;
    public static DatabaseManager database;

    private ThemeManager iconProvider;
    /**
     * Created by setupChart; buildChart must run on it before buildChartView reads its dataset and
     * renderer.
     */
    private DailyUsageChart dailyUsageChart;

    /**
     * Times in milliseconds of the newest measure and of the start of the window of at most six
     * days, both set by setupChart.
     */
    long lastDate;
    long firstDate;

    // Min distance date between first to last measure
    private final long minTime = 1000 * 60 * 60 * 24 * 6; // 6 days

    /**
     * Loads the date range from DatabaseManager and creates the DailyUsageChart with the current
     * color fields, so those fields must be assigned before this call. minTime is 518,400,000 ms,
     * which still fits in the int arithmetic that produces it.
     */
    public void setupChart(Context context) {
        // Get context
        this.context = context;

        // Init and get DatabaseManager instance
        DatabaseManager.init(context);
        database = DatabaseManager.getInstance();

        // Get minimum and maximum date from database
        lastDate = database.getLastDateMeasure();
        long firstMeasureTime = database.getFirstDateMeasure();

        // firstDate is the later of the first measure and six days before the last one. With the
        // last measure on day 10, a first measure on day 7 gives day 7, and one on day 2 gives day
        // 4.
        if (lastDate - minTime <= firstMeasureTime) {
            firstDate = firstMeasureTime;
        } else {
            firstDate = lastDate - minTime;
        }

        endDate = lastDate;

        // An interval of zero or less falls back to 24 hours. Otherwise the cast to long keeps the
        // hour product out of int overflow; 12 hours gives a start 43,200,000 ms before lastDate.
        if (intervalHours <= 0) {
            intervalStart = lastDate - (1000 * 60 * 60 * 24);
        } else {
            intervalStart = lastDate - ((long) intervalHours * 60 * 60 * 1000);
        }

        /**
         * Daily usage for Widget line chart
         */

        endDate = lastDate;
        // The chart ends at the last measure and takes the colors that updateWidget or onUpdate
        // placed in the shared fields.
        dailyUsageChart = new DailyUsageChart(context, new DateTime(endDate), null, backgroundColor,
                graphColor, labelColor);
    }

    // member variables to save widget width and height
    private int widgetWidth;
    /**
     * Pixel size from onAppWidgetOptionsChanged. When both are zero, no size is known yet and
     * updateWidget falls back to the dimension resources. The values persist on this instance
     * across calls.
     */
    private int widgetHeight;
    private int defaultSize = 5 * 15;

    // Interval for graph
    private int intervalHours;
    /**
     * Start and end of the displayed interval in milliseconds, computed by setupChart from
     * lastDate and intervalHours.
     */
    long intervalStart;
    long endDate;

    /**
     * Rebuilds one widget's RemoteViews and hands them to the AppWidgetManager. Any exception is
     * logged, and the widget then gets no update from this call.
     */
    public void updateWidget(final Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, int widgetbackcol, int widgetgraphcol, int widgetlabelcol,
            boolean widgethidesettings, int widgetinterval) {
        try {
            iconProvider = new ThemeManager(context);

            // Create remoteViews
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.wcharts);

            // Only licensed users get the chart. The settings passed in are copied to the shared
            // fields and saved under keys suffixed with the widget id, so onUpdate can read them
            // back per widget; widget 7's background goes to widgetbackcol7.
            if (LicenseActivity.isLicensed(context)) {
                // Set colors
                backgroundColor = widgetbackcol;
                graphColor = widgetgraphcol;
                labelColor = widgetlabelcol;
                hideSettings = widgethidesettings;
                intervalHours = widgetinterval;

                PreferenceStore.setValue(context, "widgetbackcol" + appWidgetId,
                        backgroundColor);
                PreferenceStore.setValue(context, "widgetgraphcol" + appWidgetId, graphColor);
                PreferenceStore.setValue(context, "widgetlabelcol" + appWidgetId, labelColor);
                PreferenceStore.setValue(context, "widgethidesettings" + appWidgetId,
                        hideSettings);
                PreferenceStore.setValue(context, "widgetinterval" + appWidgetId,
                        intervalHours);

                // Generate, draw and save chart
                setupChart(context);
                // The order matters: setupChart creates the chart, buildChart fills it, and
                // buildChartView stores the view in the chart field that the bitmap renderer
                // reads.
                dailyUsageChart.buildChart();
                buildChartView();
                // Get current width and height
                if (widgetWidth == 0 && widgetHeight == 0) {
                    // Before any size callback both values are zero, so the widget's declared
                    // dimension resources are used instead.
                    widgetWidth = Float.valueOf(context.getResources().getDimension(
                            R.dimen.appwidget_2_width)).intValue();

                    widgetHeight = Float.valueOf(context.getResources().getDimension(
                            R.dimen.appwidget_2_height)).intValue();
                }

                // Renders at twice the widget size; a 500 by 250 px widget gives a 1000 by 500
                // bitmap.
                Bitmap bitmap = ChartUtils.renderViewToBitmap(context, chart, widgetWidth * 2,
                        widgetHeight * 2);

                // With one date or none there is no line to draw, so a refresh icon replaces the
                // bitmap.
                if (dailyUsageChart.getDates().size() > 1) {
                    remoteViews.setImageViewBitmap(R.id.ivChart, bitmap);
                } else {
                    remoteViews.setImageViewResource(R.id.ivChart, iconProvider.getRefreshIcon());
                }

                // Create an Intent to launch MainActivity
                Intent mainIntent = MainActivity.createIntent(context, 3);
                // Using the widget id as the request code keeps each widget's PendingIntent
                // separate rather than shared between widgets.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId,
                        mainIntent, 0);

                remoteViews.setOnClickPendingIntent(R.id.ivChart, pendingIntent);

                // Set background color
                remoteViews.setInt(R.id.layout1, "setBackgroundColor", backgroundColor);

                // Settings click listener

                Intent intent = new Intent(context, WChartsConfigure.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra("widgetBackgroundColor", backgroundColor);
                intent.putExtra("widgetGraphColor", graphColor);
                intent.putExtra("widgetLabelsColor", labelColor);
                intent.putExtra("widgetHideSettings", hideSettings);

                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so the
                // configure screen receives the current colors and flag.
                PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                remoteViews.setOnClickPendingIntent(R.id.llConfig, configPendingIntent);

                // The settings label is visible only when hiding is off.
                remoteViews.setInt(
                        R.id.tvSettings,
                        "setVisibility",
                        (widgethidesettings == false) ? android.view.View.VISIBLE
                                : android.view.View.GONE);

                // Below Jelly Bean the config icon is removed, while the llConfig area keeps its
                // click intent.
                if (!(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN))
                    remoteViews.setInt(R.id.ivConfig, "setVisibility", View.GONE);
            } else {
                // Unlicensed: the chart area shows a tag icon on a dark background, the config
                // icon is hidden, and a tap opens LicenseActivity in a new task.
                remoteViews.setImageViewResource(R.id.ivChart, iconProvider.getTagIcon());
                remoteViews.setInt(R.id.layout1, "setBackgroundResource",
                        R.drawable.dark_background);
                remoteViews.setInt(R.id.ivConfig, "setVisibility", View.GONE);

                Intent intent = new Intent(context, LicenseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId,
                        intent, 0);

                remoteViews.setOnClickPendingIntent(R.id.ivChart, pendingIntent);

            }

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            log.error("BSTATS", e);
            e.printStackTrace();
        }
    }

    /**
     * Creates the chart view with hour:minute labels from the built dataset and renderer, and
     * stores it in the chart field. The new LinearLayout gives it a parent with wrap-content
     * layout parameters.
     */
    public void buildChartView() {
        chart = dailyUsageChart.createChartView(context, dailyUsageChart.getDataset(), dailyUsageChart.getRenderer(), "HH:mm");
        chartContainer = new LinearLayout(context);
        if (chartContainer != null) {
            chartContainer.removeAllViews();
            chartContainer.addView(chart, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Converts the maximum width and height from dp to pixels with the display density, so 250 dp
     * at density 2.0 becomes 500 px. It then redraws with the color fields this instance holds,
     * which onUpdate has just loaded for this widget.
     */
    @Override
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager widgetManager,
            int widgetId, Bundle newOptions) {
        try {
            Log.d("WUsageLineProvider", "onAppWidgetOptionsChanged");
            // Size range of the widget
            String widgetSize = String.format(Locale.getDefault(), "[%d-%d] x [%d-%d]",
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));

            // Get new width and height
            widgetWidth = (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * context.getResources().getDisplayMetrics().density);
            widgetHeight = (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * context.getResources().getDisplayMetrics().density);
            // Update widget
            updateWidget(context, widgetManager, widgetId, backgroundColor, graphColor,
                    labelColor, hideSettings, this.intervalHours);
        } catch (Exception e) {
            log.error("BSTATS", e);
            e.printStackTrace();
        }
    }

    /**
     * Only the custom update action, a date change, an options change or a widget update trigger a
     * redraw of every widget of this provider; other actions are just logged. A null action throws
     * inside the try and is only logged.
     */
    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {

            String action = intent.getAction();
            this.context = ctx;

            iconProvider = new ThemeManager(context);

            // Update on the own update action, a date change, a widget update or a resize
            if (action.equals("com.tellaro.UPDATE_BSTATS_WIDGET")
                    || action.equals(Intent.ACTION_DATE_CHANGED)
                    || action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

                // Get AppWidgetManager
                AppWidgetManager appWidgetManager = null;
                appWidgetManager = AppWidgetManager.getInstance(context);

                int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                        WUsageLineProvider.class));

                // Update all widgets
                onUpdate(context, appWidgetManager, appWidgetIds);
            } else {
                Log.d("WUsageLineProvider", "Action:" + action.toString());
            }
        } catch (Exception e) {
            log.error("BSTATS", e);
            e.printStackTrace();
        }
    }

    /**
     * The ids passed in are replaced by every id registered for this provider, so each call
     * redraws all of its widgets. For each id, the saved settings are loaded into the shared
     * fields before drawing.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        try {
            this.context = context;
            ComponentName thisAppWidget = null;

            thisAppWidget = new ComponentName(context.getPackageName(),
                    WUsageLineProvider.class.getName());
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

            // Update each widget
            for (int appWidgetId : appWidgetIds) {

                // Get color preferences or set default
                backgroundColor = PreferenceStore.getInt(this.context, "widgetbackcol"
                        + appWidgetId);
                graphColor = PreferenceStore.getInt(this.context, "widgetgraphcol" + appWidgetId);
                labelColor = PreferenceStore.getInt(this.context, "widgetlabelcol" + appWidgetId);
                hideSettings = PreferenceStore.getBoolean(this.context, "widgethidesettings"
                        + appWidgetId);
                intervalHours = PreferenceStore.getInt(this.context, "widgetinterval"
                        + appWidgetId);

                // Set default colors
                if (PreferenceStore.getString(this.context, "widgetbackcol" + appWidgetId).equals(""))
                    this.setDefaultColors();

                // Use the widget options where available
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // From Jelly Bean on, the stored options supply the current size. Older
                    // versions keep the last known size or the resource default.
                    Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, widgetOptions);
                } else {
                    updateWidget(context, appWidgetManager, appWidgetId, backgroundColor,
                            graphColor, labelColor, hideSettings, this.intervalHours);
                }
            }
        } catch (Exception e) {
            log.error("BSTATS", e);
            e.printStackTrace();
        }
    }
}
