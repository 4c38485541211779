/*
 * Draws the battery consumption chart into each placed widget. onUpdate loads each widget's stored
 * colors, flag and interval from PreferenceStore, then on Jelly Bean and later goes through
 * onAppWidgetOptionsChanged to learn the widget size before calling updateWidget. updateWidget
 * saves the settings, loadData turns the interval into a time range ending at the last
 * measurement, buildChart builds the chart view, and the view is rendered into a bitmap placed in
 * RemoteViews with click intents for the main and configure screens. Fields carry values from step
 * to step, so the call order matters.
 */
package com.tellaro.Widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.tellaro.Activitiy.MainActivity;
import com.tellaro.R;
import com.tellaro.Util.ColorUtils;
import com.tellaro.Util.ThemeManager;
import com.tellaro.chart.BatteryChartBuilder;
import com.tellaro.chart.ChartUtils;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.prefs2.PreferenceStore;
import com.tellaro.usage.DateRangeFragment;

import java.util.Locale;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WConsumptionProvider extends BStatsAppWidgetProvider {

    private static final String TAG = WConsumptionProvider.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(WConsumptionProvider.class);
    private BatteryChartBuilder chartData;
    private RemoteViews remoteViews;
    private LinearLayout chartLayout;
    private Context context;
    protected ThemeManager settings;
    /**
     * Static and replaced on each loadData call.
     */
    public static DatabaseManager databaseManager;
    private long startTime = 0;
    private long endTime = 0;
    private long lastMeasure;
    private int interval;
    /**
     * Pixel size from the last options change; while both are 0, updateWidget uses the default
     * dimensions.
     */
    private int widgetWidth;
    private int widgetHeight;

    @Override
    public void setDefaultColors() {
        backgroundColor = 0xFF000000;
        graphColor = ColorUtils.holoBlue;
        labelColor = 0xFFCCCCCC;
    }

    /**
     * Needs the color fields and interval set first, as updateWidget does; interval counts days
     * back from the last measurement.
     */
    public void loadData(Context context) {
        this.context = context;
        DatabaseManager.init(context);
        databaseManager = DatabaseManager.getInstance();
        lastMeasure = databaseManager.getLastDateMeasure();
        DateRangeFragment dateRangeFragment = new DateRangeFragment();
        dateRangeFragment.initRange();

        // Zero or negative means no interval was chosen, so the start comes from the date range
        // fragment's default selection.
        if (interval <= 0) {
            startTime = dateRangeFragment.getSelectionStart();
        } else {
            // 24L makes the product a long, so large intervals do not overflow int; interval 7
            // gives 604,800,000 ms before the last measurement.
            startTime = lastMeasure - (interval * 24L * 60 * 60 * 1000);
        }

        endTime = lastMeasure;

        // The chart starts at midnight of the start day, so the first day is shown whole.
        DateTime startDay = new DateTime(startTime).withTimeAtStartOfDay();

        chartData = new BatteryChartBuilder(context, startDay.getMillis(), endTime, backgroundColor, graphColor, labelColor);
    }

    /**
     * Stores the given settings, builds the chart and pushes the finished RemoteViews to the host
     * for one widget id. Each key ends in the widget id, so every widget keeps its own settings;
     * onUpdate and WChartsConfigure read the same keys.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int newBackgroundColor, int newGraphColor, int newLabelColor, boolean newHideSettings, int newInterval) {
        try {
            Log.d(TAG, "updateAppWidget");
            settings = new ThemeManager(context);
            remoteViews = new RemoteViews(
                    context.getPackageName(), R.layout.wcharts);

            backgroundColor = newBackgroundColor;
            graphColor = newGraphColor;
            labelColor = newLabelColor;
            hideSettings = newHideSettings;
            interval = newInterval;

            PreferenceStore.setValue(context, "widgetbackcol" + appWidgetId, backgroundColor);
            PreferenceStore.setValue(context, "widgetgraphcol" + appWidgetId, graphColor);
            PreferenceStore.setValue(context, "widgetlabelcol" + appWidgetId, labelColor);
            PreferenceStore.setValue(context, "widgethidesettings" + appWidgetId, hideSettings);
            PreferenceStore.setValue(context, "widgetinterval" + appWidgetId, interval);
            // loadData uses the fields set above, and buildChartData must run before buildChart
            // reads its dataset and renderer.
            loadData(context);
            chartData.buildChartData();
            buildChart();

            // Fall back to the default widget size when no options have been reported yet
            float widgetWidthDIP = widgetWidth;
            float widgetHeightDIP = widgetHeight;
            if (widgetWidthDIP == 0 && widgetHeightDIP == 0 ) {
                // getDimension returns pixels, the same unit as the sizes set in
                // onAppWidgetOptionsChanged.
                widgetWidthDIP = context.getResources().getDimension(R.dimen.appwidget_2_width);
                widgetHeightDIP = context.getResources().getDimension(R.dimen.appwidget_1_height);
            }

            widgetWidth = Float.valueOf(widgetWidthDIP).intValue();
            widgetHeight = Float.valueOf(widgetHeightDIP).intValue();

            // Rendered at twice the widget size, so a 250 x 110 widget gives a 500 x 220 bitmap.
            Bitmap bitmap = ChartUtils.renderViewToBitmap(context, chart, widgetWidth*2, widgetHeight*2);
            // With fewer than two dates there is no line to draw, so an icon replaces the chart.
            if (chartData.getDates().size() > 1) {
                remoteViews.setImageViewBitmap(R.id.ivChart, bitmap);
            } else {
                remoteViews.setImageViewResource(R.id.ivChart, settings.getForwardIcon());
            }

            // Using appWidgetId as the request code keeps each widget's pending intents apart.
            PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, appWidgetId, MainActivity.createIntent(context, 1), 0);
            remoteViews.setOnClickPendingIntent(R.id.ivChart, startActivityPendingIntent);

            remoteViews.setInt(R.id.layout1, "setBackgroundColor", backgroundColor);

            Intent configIntent = new Intent(context, WChartsConfigure.class);
            configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.putExtra("widgetBackgroundColor", backgroundColor);
            configIntent.putExtra("widgetGraphColor",graphColor);
            configIntent.putExtra("widgetLabelsColor",labelColor);
            configIntent.putExtra("widgetHideSettings",hideSettings);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so the
            // configure screen opens with the current settings, transparency included in the
            // background color's alpha.
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.llConfig, configPendingIntent);

            remoteViews.setInt(R.id.tvSettings, "setVisibility", hideSettings ? View.GONE : View.VISIBLE);
            // Before Jelly Bean the configure icon is hidden.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                remoteViews.setInt(R.id.ivConfig, "setVisibility", View.GONE);
            }

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Resources.NotFoundException e) {
            LOG.error("BSTATS", e);
            e.printStackTrace();
        }
    }

    /**
     * Needs chartData from loadData and buildChartData. It sets the inherited chart field that
     * updateWidget renders to a bitmap.
     */
    public void buildChart() {
        chart = chartData.createChartView(context, chartData.getDataset(), chartData.getRenderer());
        chartLayout = new LinearLayout(context);
        chartLayout.removeAllViews();
        chartLayout.addView(chart, new android.view.ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        try {
            String dimensions = String.format(Locale.getDefault(), "[%d-%d] x [%d-%d]",
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
                    newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));

            // Max width in dp times density gives pixels: 250 dp at density 2.0 gives 500.
            widgetWidth = (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * context.getResources().getDisplayMetrics().density);
            widgetHeight = (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * context.getResources().getDisplayMetrics().density);

            // Redraws with the current fields, which onUpdate has just loaded for this widget.
            updateWidget(context, appWidgetManager, appWidgetId, backgroundColor, graphColor, labelColor, hideSettings, this.interval);
        } catch (Exception e) {
            LOG.error("BSTATS", e);
            e.printStackTrace();
        }
    }

    /**
     * Only these four actions refresh. The parent onReceive is empty, so other actions do not reach
     * the base class callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        try {
            String action = intent.getAction();
            this.context = context;
            // Every widget of this provider is redrawn, whatever ids the intent carries.
            if (action.equals("com.tellaro.UPDATE_BSTATS_WIDGET") || action.equals("android.intent.action.DATE_CHANGED") || action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED) || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WConsumptionProvider.class));

                onUpdate(context, widgetManager, widgetIds);
            }
        } catch (Exception e) {
            LOG.error("BSTATS", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        try {
            this.context = context;
            // The ids passed in are not used; all ids registered for this provider are fetched and
            // redrawn.
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WConsumptionProvider.class));
            for (int appWidgetId : widgetIds) {

                backgroundColor = PreferenceStore.getInt(this.context, "widgetbackcol" + appWidgetId);
                graphColor = PreferenceStore.getInt(this.context, "widgetgraphcol" + appWidgetId);
                labelColor = PreferenceStore.getInt(this.context, "widgetlabelcol" + appWidgetId);
                hideSettings = PreferenceStore.getBoolean(this.context, "widgethidesettings" + appWidgetId);
                interval = PreferenceStore.getInt(this.context, "widgetinterval" + appWidgetId);

                // A widget with no stored colors yet gets the defaults (opaque white is -1).
                if (PreferenceStore.getString(this.context, "widgetbackcol" + appWidgetId).equals("")) {
                    setDefaultColors();
                }

                // Jelly Bean and later report the real size in the options; earlier versions go
                // straight to updateWidget, which then uses the default size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
                } else {
                    updateWidget(context, appWidgetManager, appWidgetId, backgroundColor, graphColor, labelColor, hideSettings, interval);
                }
            }
        } catch (Exception e) {
            LOG.error("BSTATS", e);
            e.printStackTrace();
        }
    }

}
