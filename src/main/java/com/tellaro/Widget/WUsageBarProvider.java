/*
 * Home-screen widget that draws a stacked bar chart of usage over a window of days ending at the
 * latest database measurement, and shows it as a bitmap. onReceive sends its update, date-change
 * and options-changed actions to onUpdate. onUpdate reads each instance's stored settings into
 * fields and reaches updateWidget either through onAppWidgetOptionsChanged or, before Jelly Bean,
 * directly. updateWidget saves the settings, then runs loadChartData, usageData.buildChart and
 * buildChartView in that order before rendering and setting the tap targets. Instance fields carry
 * the state between these calls.
 */
package com.tellaro.Widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.tellaro.chart.UsageData;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.prefs2.PreferenceStore;

import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WUsageBarProvider extends BStatsAppWidgetProvider {

	private static final Logger logger = LoggerFactory.getLogger(WUsageBarProvider.class);
	public static DatabaseManager database;

	/**
	 * Window length in days. Zero or less selects the one-week default in loadChartData.
	 */
	private int 			intervalDays;
	private long 			lastMeasure;
	private long 			startTime;
	private long 			endTime;
	private UsageData		usageData;
	private Context			appContext;
	private ThemeManager 	iconResources;
	private RemoteViews		remoteViews;	
	private int				widgetWidth;
	/**
	 * Pixel size from the last options change. While both are 0, updateWidget falls back to the
	 * dimension resources.
	 */
	private int				widgetHeight;

	
	/**
	 * Sets appContext and the time window that buildChart and buildChartView work from. It reads
	 * the singleton through getInstance only and does not call DatabaseManager.init.
	 */
	public void loadChartData(Context context)
	{	
		this.appContext = context;
		
		database = DatabaseManager.getInstance();
		
		// Example: intervalDays 3 gives startTime = lastMeasure - 3 × 86,400,000 = lastMeasure -
		// 259,200,000 ms, with the product computed as a long.
		lastMeasure = database.getLastDateMeasure();
		
		// default interval is one week
		if(intervalDays <= 0)
			startTime = lastMeasure - DateUtils.WEEK_IN_MILLIS;
		else
			startTime = lastMeasure - intervalDays * DateUtils.DAY_IN_MILLIS;
		
		endTime = lastMeasure;
				
		// The start is moved back to midnight of its day, so the window begins on a day boundary.
		// The end stays at the exact last measurement.
		usageData = new UsageData(context, new DateTime(startTime).withTimeAtStartOfDay(), new DateTime(endTime), backgroundColor, graphColor, labelColor);
	}


	public void updateWidget(Context 		context,
							AppWidgetManager appWidgetManager, 
							int 			appWidgetId, 
							int 			backgroundColor, 
							int 			graphColor, 
							int 			labelColor, 
							boolean 		hideSettings,
							int 			intervalDays)
	{
		
		try
		{
			iconResources= new ThemeManager(context);
			remoteViews	= new RemoteViews(context.getPackageName(), R.layout.wcharts);
			
			if(LicenseActivity.isLicensed(context))
			{
				/**
				 * set widget's values
				 */
				this.backgroundColor	= backgroundColor;
				this.graphColor			= graphColor;
				this.labelColor			= labelColor;
				this.hideSettings		= hideSettings;
				this.intervalDays		= intervalDays;
				
				
				/**
				 * store widget's values
				 */
				PreferenceStore.setValue(context, "widgetbackcol" + appWidgetId, this.backgroundColor);
				// Keys end with the widget id, so each instance keeps its own values. Here the
				// interval key holds a count of days.
				PreferenceStore.setValue(context, "widgetgraphcol" + appWidgetId, this.graphColor);
				PreferenceStore.setValue(context, "widgetlabelcol" + appWidgetId, this.labelColor);
				PreferenceStore.setValue(context, "widgethidesettings" + appWidgetId, this.hideSettings);
				PreferenceStore.setValue(context, "widgetinterval" + appWidgetId, this.intervalDays);
				
				loadChartData(context);
								
				/**
				 * extract data
				 */
				usageData.buildChart();
				
				/**
				 * create chart view
				 */
				buildChartView();
				
				/**
				 * render image
				 */
				int width, height;
				// Both zero means no size has been reported, which is always the case below Jelly
				// Bean.
				if(widgetWidth == 0 && widgetHeight == 0)
				{
					width	= Float.valueOf(context.getResources().getDimension(R.dimen.appwidget_2_width)).intValue();
					height	= Float.valueOf(context.getResources().getDimension(R.dimen.appwidget_2_height)).intValue();
				}
				else
				{
					width	= widgetWidth;
					height	= widgetHeight;
				}
				// Rendered at exactly the widget's pixel size, for example 500 × 300 px. Only the
				// first series is then checked: with no points the close icon replaces the chart,
				// and an empty series list throws into the catch.
				Bitmap bitmap = ChartUtils.renderViewToBitmap(context, chart, width, height);

				/**
				 * set remote views
				 */
				if(usageData.getSeries().get(0).size() > 0)
					remoteViews.setImageViewBitmap(R.id.ivChart, bitmap);
				else
					remoteViews.setImageViewResource(R.id.ivChart, iconResources.getCloseIcon());
				
				/**
				 * main app intent
				 */
				Intent mainIntent = MainActivity.createIntent(context, 2);
				// Using the widget id as the request code keeps each instance's PendingIntent
				// apart. Flag 0 reuses an existing matching one as it is.
				PendingIntent mainPendingIntent = PendingIntent.getActivity(context, appWidgetId, mainIntent, 0);

				remoteViews.setOnClickPendingIntent(R.id.ivChart, mainPendingIntent);
				remoteViews.setInt(R.id.layout1,      "setBackgroundColor", backgroundColor);

				/**
				 * config app intent
				 */
				Intent configIntent = new Intent(context, WChartsConfigure.class);
				configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				configIntent.putExtra("appWidgetId", appWidgetId);
				configIntent.putExtra("widgetBackgroundColor", backgroundColor);
				configIntent.putExtra("widgetGraphColor", graphColor);
				configIntent.putExtra("widgetLabelsColor", this.labelColor);
				configIntent.putExtra("widgetHideSettings", hideSettings);
				
				// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
				// so the configure screen gets the values from this call.
				PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				remoteViews.setOnClickPendingIntent(R.id.llConfig, configPendingIntent);
				// The settings text follows hideSettings on every release, while the config icon
				// is hidden only below Jelly Bean.
				remoteViews.setInt(R.id.tvSettings, "setVisibility", (hideSettings) ? View.GONE : View.VISIBLE);
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)					
					remoteViews.setInt(R.id.ivConfig, "setVisibility", View.GONE);				
			}else
			{
				// Unlicensed path: nothing is stored or loaded. The pin icon is shown on a dark
				// background, and a tap opens LicenseActivity in a new task.
				remoteViews.setImageViewResource(R.id.ivChart, iconResources.getPinIcon());
				remoteViews.setInt(R.id.layout1, "setBackgroundResource", R.drawable.dark_background);
				remoteViews.setInt(R.id.ivConfig, "setVisibility", View.GONE);
					
				/* intent to license activity */
				Intent licenseIntent = new Intent(context, LicenseActivity.class);
				licenseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, licenseIntent, 0);
				remoteViews.setOnClickPendingIntent(R.id.ivChart, pendingIntent);
			}
			
			// Runs for both branches and replaces the whole widget with the views just built.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}catch (Exception e) {
			logger.error("BSTATS", e);
			e.printStackTrace();
		}
	}

	
	public void buildChartView()
	{	
		// Builds the stacked bar view from ChartFactory into the inherited chart field that
		// updateWidget renders, so usageData must already be built.
		chart = ChartFactory.getBarChartView(appContext, usageData.getDataset(), usageData.getRenderer(), BarChart.Type.STACKED);				
		LinearLayout layout = new LinearLayout(appContext);
		if (layout != null) {
			layout.removeAllViews();
			layout.addView(chart, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));			
		}
	}

	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) 
	{
        try
		{
			Log.d("WUsageBarProvider", "onAppWidgetOptionsChanged");

			String.format(Locale.getDefault(), "[%d-%d] x [%d-%d]",
					newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
					newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
					newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
					newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));

			// Max sizes arrive in dp and are converted to pixels by display density. For example,
			// 250 dp at density 2.0 gives 500 px.
			widgetWidth		= (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * context.getResources().getDisplayMetrics().density);
			widgetHeight	= (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * context.getResources().getDisplayMetrics().density);	

			// Passes the current field values back in, so the settings last loaded by onUpdate are
			// kept and stored again.
			updateWidget(context, appWidgetManager, widgetId, backgroundColor, graphColor, labelColor, hideSettings, intervalDays);
		}catch (Exception e) {
			logger.error("BSTATS", e);
			e.printStackTrace();
		}
    }

	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			String action = intent.getAction();
			appContext = context;
			
			// These four actions go through onUpdate instead of the base class dispatch. Any other
			// action, including a framework callback, is only logged and never reaches
			// super.onReceive.
			if (action.equals("com.tellaro.UPDATE_BSTATS_WIDGET") 
				|| action.equals(Intent.ACTION_DATE_CHANGED)
				|| action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
				|| action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
			{
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WUsageBarProvider.class));
				onUpdate(context, appWidgetManager, appWidgetIds);
			}else
				Log.d("WUsageBarProvider", "Action:" + action.toString());
			
		} catch (Exception e) {
			logger.error("BSTATS", e);
			e.printStackTrace();
		}
    }
	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		try
		{
			appContext = context;
			// The argument is overwritten, so every placed instance of this provider is refreshed
			// whatever ids were passed.
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WUsageBarProvider.class));
			for (int appWidgetId : appWidgetIds) 
			{
				// Opaque white is -1 too, so a widget with no stored background color is a new one.
				backgroundColor	= PreferenceStore.getInt(appContext, "widgetbackcol" + appWidgetId);
				graphColor		= PreferenceStore.getInt(appContext, "widgetgraphcol" + appWidgetId);
				labelColor		= PreferenceStore.getInt(appContext, "widgetlabelcol" + appWidgetId);
				hideSettings	= PreferenceStore.getBoolean(appContext, "widgethidesettings" + appWidgetId);
				// When the stored background string is empty, the instance is taken as never saved
				// and setDefaultColors is called after the stored values above were read.
				intervalDays	= PreferenceStore.getInt(appContext, "widgetinterval" + appWidgetId);
				
				/* check if widget is a newly one or not */
				if(PreferenceStore.getString(appContext, "widgetbackcol" + appWidgetId).equals(""))
					setDefaultColors();
				
				// getAppWidgetOptions exists from Jelly Bean on. Older releases skip the size
				// step, so updateWidget uses the default dimensions.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
				else
					updateWidget(context, appWidgetManager, appWidgetId, backgroundColor, graphColor, labelColor, hideSettings, intervalDays);
			}

		}catch (Exception e) {
			logger.error("BSTATS", e);
			e.printStackTrace();
		}
		
	}
}
