/*
 * Home-screen widget that draws a pie chart of per-service statistics over a time window ending at
 * the latest database measurement, and places it in the RemoteViews as a bitmap. onReceive sends
 * the update, date-change and options-changed broadcasts to onUpdate. onUpdate loads each
 * instance's stored colors, settings flag and interval from PreferenceStore into fields, then
 * reaches updateWidget through onAppWidgetOptionsChanged (Jelly Bean and later) or directly.
 * updateWidget saves those values back, runs loadChartData, chartData.buildChart and
 * buildChartView in that order, renders the chart and sets the tap targets. State passes between
 * these calls only through instance fields.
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
import com.tellaro.series.ChartView;
import com.tellaro.chart.ChartUtils;
import com.tellaro.chart.ServiceStatsLoader;
import com.tellaro.prefs2.PreferenceStore;
import com.tellaro.datalayer.DatabaseManager;

import java.util.Locale;

import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WServicesPieProvider extends BStatsAppWidgetProvider {
	
	private static final String logTag = WServicesPieProvider.class.getName();
	private static final Logger logger = LoggerFactory.getLogger(WServicesPieProvider.class);
	public static DatabaseManager database;

	/**
	 * Window length in hours. Zero or less selects the one-day default in loadChartData.
	 */
	private int 			intervalHours;
	private long 			lastMeasure;
	private long 			startTime;
	private long 			endTime;
	private ServiceStatsLoader chartData;
	private Context 		appContext;
	private ThemeManager 	iconResources;
	/**
	 * Rebuilt on every updateWidget call, so nothing from an earlier widget's views carries over.
	 */
	private RemoteViews		remoteViews;	
	/**
	 * Pixel size from the last options change. Both stay 0 until onAppWidgetOptionsChanged runs,
	 * and while both are 0 updateWidget uses the dimension resources instead.
	 */
	private int				widgetWidth;
	private int				widgetHeight;

	/**
	 * Wraps an achartengine PieChart in a ChartView, which updateWidget later hands to
	 * ChartUtils.renderViewToBitmap.
	 */
	public final ChartView createChartView(Context context, CategorySeries dataset, DefaultRenderer renderer)
	{
		PieChart chartBuilder = new PieChart(dataset, renderer);
		return new ChartView(context, chartBuilder);
	}

	
	/**
	 * Must run before chartData.buildChart. It sets appContext, initialises the database singleton
	 * and fixes the window from the latest measurement. The loader takes the inherited color
	 * fields, so updateWidget assigns those first.
	 */
	public void loadChartData(Context context)
	{	
		this.appContext = context;
		DatabaseManager.init(appContext);
		database = DatabaseManager.getInstance();
		
		// Example: intervalHours 6 gives startTime = lastMeasure - 6 × 3,600,000 = lastMeasure -
		// 21,600,000 ms. The int is widened to long before the multiplication.
		lastMeasure = database.getLastDateMeasure();
		
		// default interval is one day
		if(intervalHours <= 0)
			startTime = lastMeasure - DateUtils.DAY_IN_MILLIS;
		else
			startTime = lastMeasure - intervalHours * DateUtils.HOUR_IN_MILLIS;
		
		endTime = lastMeasure;
		
		// The same start and end times are passed for both time ranges the loader takes.
		chartData = new ServiceStatsLoader(appContext, startTime, endTime, startTime, endTime, backgroundColor, labelColor);
	}


	public void updateWidget(Context context,
									AppWidgetManager appWidgetManager, 
									int widgetId, 
									int backgroundColor, 
									int graphColor, 
									int labelColor, 
									boolean hideSettings,
									int intervalHours)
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
				this.intervalHours		= intervalHours;
				
				
				/**
				 * store widget's values
				 */
				PreferenceStore.setValue(context, "widgetbackcol" + widgetId, this.backgroundColor);
				// Keys end with the widget id, so each placed instance keeps its own settings.
				// onUpdate reads them back under the same keys.
				PreferenceStore.setValue(context, "widgetgraphcol" + widgetId, this.graphColor);
				PreferenceStore.setValue(context, "widgetlabelcol" + widgetId, this.labelColor);
				PreferenceStore.setValue(context, "widgethidesettings" + widgetId, this.hideSettings);
				PreferenceStore.setValue(context, "widgetinterval" + widgetId, this.intervalHours);
				
				loadChartData(context);
								
				/**
				 * extract data
				 */
				chartData.buildChart();
				
				/**
				 * create chart view
				 */
				buildChartView();
				
				/**
				 * render image
				 */
				int width, height;
				// Both zero means no size has been reported yet, which is always the case below
				// Jelly Bean.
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
				// Drawn at twice the widget's pixel size, so 500 × 300 px becomes a 1000 × 600
				// bitmap. It is rendered even when there are no slices, but then the menu icon is
				// shown in its place.
				Bitmap bitmap = ChartUtils.renderViewToBitmap(context, chart, width * 2, height * 2);

				/**
				 * set remote views
				 */
				if(chartData.getPercentages().length > 0)
					remoteViews.setImageViewBitmap(R.id.ivChart, bitmap);
				else
					remoteViews.setImageViewResource(R.id.ivChart, iconResources.getMenuIcon());
				
				/**
				 * main app intent
				 */
				Intent mainIntent = MainActivity.createIntent(context, 4);
				// Using the widget id as the request code keeps each instance's PendingIntent
				// separate. Flag 0 reuses an existing matching one unchanged.
				PendingIntent mainPendingIntent = PendingIntent.getActivity(context, widgetId, mainIntent, 0);

				remoteViews.setOnClickPendingIntent(R.id.ivChart, mainPendingIntent);
				remoteViews.setInt(R.id.layout1,      "setBackgroundColor", backgroundColor);

				/**
				 * config app intent
				 */
				Intent configIntent = new Intent(context, WChartsConfigure.class);
				configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				configIntent.putExtra("appWidgetId", widgetId);
				configIntent.putExtra("widgetBackgroundColor", backgroundColor);
				configIntent.putExtra("widgetGraphColor", graphColor);
				configIntent.putExtra("widgetLabelsColor", this.labelColor);
				configIntent.putExtra("widgetHideSettings", hideSettings);
				
				// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
				// so the configure screen receives the colors passed in this call.
				PendingIntent configPendingIntent = PendingIntent.getActivity(context, widgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				remoteViews.setOnClickPendingIntent(R.id.llConfig, configPendingIntent);
				// The settings text follows hideSettings on every release, while the config icon
				// is hidden only below Jelly Bean.
				remoteViews.setInt(R.id.tvSettings, "setVisibility", (hideSettings) ? View.GONE : View.VISIBLE);
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)					
					remoteViews.setInt(R.id.ivConfig, "setVisibility", View.GONE);				
			}else
			{
				// Unlicensed path: no settings are stored and no data is loaded. The widget shows
				// the book icon on a dark background, and a tap opens LicenseActivity in a new
				// task.
				remoteViews.setImageViewResource(R.id.ivChart, iconResources.getBookIcon());
				remoteViews.setInt(R.id.layout1, "setBackgroundResource", R.drawable.dark_background);
				remoteViews.setInt(R.id.ivConfig, "setVisibility", View.GONE);
					
				/* intent to license activity */
				Intent licenseIntent = new Intent(context, LicenseActivity.class);
				licenseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, licenseIntent, 0);
				remoteViews.setOnClickPendingIntent(R.id.ivChart, pendingIntent);
			}
			
			// Runs for both branches and replaces the whole widget with the views just built.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}catch (Exception e) {
			logger.error("BSTATS", e);
			e.printStackTrace();
		}
	}

	
	public void buildChartView()
	{	
		// Assigns the inherited chart field that updateWidget renders. It relies on loadChartData
		// having set appContext and on buildChart having filled the dataset and renderer.
		chart = createChartView(appContext, chartData.getDataset(), chartData.getRenderer());
		LinearLayout layout = new LinearLayout(appContext);
		layout.removeAllViews();
		layout.addView(chart, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) 
	{
        try
		{
			Log.d(logTag, "onAppWidgetOptionsChanged");

			String.format(Locale.getDefault(), "[%d-%d] x [%d-%d]",
					newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
					newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
					newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
					newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));

			// Max sizes arrive in dp and are converted to pixels with the display density. For
			// example, 250 dp at density 2.0 gives 500 px, and the cast drops any fraction.
			widgetWidth		= (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * context.getResources().getDisplayMetrics().density);
			widgetHeight	= (int) (newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * context.getResources().getDisplayMetrics().density);	

			// Passes the current field values back in, so the settings that onUpdate last loaded
			// are kept and stored again.
			updateWidget(context, appWidgetManager, widgetId, backgroundColor, graphColor, labelColor, hideSettings, intervalHours);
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
			iconResources= new ThemeManager(appContext);
			
			// The options-changed and standard update actions go through onUpdate rather than the
			// base class dispatch. Any other action is only logged and never reaches
			// super.onReceive.
			if (action.equals("com.tellaro.UPDATE_BSTATS_WIDGET") 
				|| action.equals(Intent.ACTION_DATE_CHANGED)
				|| action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
				|| action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
			{
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WServicesPieProvider.class));
				onUpdate(context, appWidgetManager, appWidgetIds);
			}else
				Log.d(logTag, "Action:" + action.toString());
			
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
			// The argument is overwritten, so every placed instance is refreshed whatever ids the
			// caller passed.
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WServicesPieProvider.class));
			for (int appWidgetId : appWidgetIds) 
			{
				backgroundColor	= PreferenceStore.getInt(appContext, "widgetbackcol" + appWidgetId);
				graphColor		= PreferenceStore.getInt(appContext, "widgetgraphcol" + appWidgetId);
				labelColor		= PreferenceStore.getInt(appContext, "widgetlabelcol" + appWidgetId);
				hideSettings	= PreferenceStore.getBoolean(appContext, "widgethidesettings" + appWidgetId);
				// An empty stored string under the background key marks an instance that has never
				// been saved. setDefaultColors is called for it after the stored values above have
				// been read.
				intervalHours	= PreferenceStore.getInt(appContext, "widgetinterval" + appWidgetId);
				
				/* check if widget is a newly one or not */
				if(PreferenceStore.getString(appContext, "widgetbackcol" + appWidgetId).equals(""))
					setDefaultColors();
				
				// getAppWidgetOptions exists from Jelly Bean on. Earlier releases go straight to
				// updateWidget with no size, so the default dimensions are used.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
				else
					updateWidget(context, appWidgetManager, appWidgetId, backgroundColor, graphColor, labelColor, hideSettings, intervalHours);
			}
			
		}catch (Exception e) {
			logger.error("BSTATS", e);
			e.printStackTrace();
		}
	}
}
