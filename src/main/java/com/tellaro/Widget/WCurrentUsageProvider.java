/*
 * Home-screen widget that shows the average battery change across the non-charging rows recorded
 * since midnight of the latest measurement's day, plus that measurement's date and time. onReceive
 * turns the custom update broadcast and the date-change broadcast into an onUpdate pass over every
 * placed instance of this provider, and hands other actions to the base class. onUpdate reads the
 * rows through the shared DatabaseManager. It then fills one RemoteViews per pass, whose tap
 * target opens MainActivity.
 */
package com.tellaro.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.RemoteViews;

import com.tellaro.Activitiy.MainActivity;
import com.tellaro.R;
import com.tellaro.Service.BStatsService;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.datalayer.DatabaseManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WCurrentUsageProvider extends AppWidgetProvider {

	private static final String logTag = WCurrentUsageProvider.class.getName();
	private static final Logger logger = LoggerFactory.getLogger(WCurrentUsageProvider.class);
	
	/**
	 * Shared by every instance of the provider and reassigned from DatabaseManager.getInstance at
	 * the start of each onUpdate.
	 */
	public static DatabaseManager database;
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			String action = intent.getAction();
			// A null action throws here and is only logged by the catch below, so the widget keeps
			// whatever it showed before.
			if (action.equals("com.tellaro.UPDATE_BSTATS_WIDGET") || action.equals(Intent.ACTION_DATE_CHANGED)) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		        // The ids carried by the broadcast are ignored, so all placed instances of this
		        // provider are refreshed.
		        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WCurrentUsageProvider.class));
		        onUpdate(context, appWidgetManager, appWidgetIds);
			}else {
				Log.d(logTag, "Action:" + action.toString());
				super.onReceive(context, intent);
			}
			
		} catch (Exception e) {
			logger.error("BSTATS", e);
			e.printStackTrace();
		}
    }	


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// get ids of app widgets of type currentusage
		try
		{
			database	= DatabaseManager.getInstance();
			
			// The loop runs once per id found here. The appWidgetIds argument is used only in the
			// final updateAppWidget call.
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WCurrentUsageProvider.class));
			for (int appWidgetId : allWidgetIds) 
			{
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wcurrentusage);

				int rows, group_charging;
				double min_diff_battery;
				Cursor cursor;
								
				DateTime dt	= new DateTime(database.getLastDateMeasure());
				
				// Reads rows from midnight of the last measurement's day onward, so the average
				// covers that calendar day only.
				cursor = database.getCpuAndBatteryFromDate(dt.withTimeAtStartOfDay().getMillis(), true);
								
				rows = 0;
				ArrayList<Double> vals = new ArrayList<Double>();
				double tot = 0;
				while (cursor.moveToNext()) {

					group_charging= cursor.getInt(cursor.getColumnIndexOrThrow("group_charging"));
					min_diff_battery = cursor.getDouble(cursor.getColumnIndexOrThrow("maxmin_diff_battery"));
					
					// charging periods are left out of the average
					if (group_charging != 1) {
						vals.add(Double.valueOf(min_diff_battery));
						tot += min_diff_battery;
					}
					rows++;
				}
				cursor.close();
				Log.d(logTag, "tot: " + tot + " vals.size(): " + vals.size());
				// Example: non-charging values 2, 3 and 2 give tot 7 and avg 7/3 ≈ 2.333. When
				// every row was charging, or there were none, avg is 0 and no division happens.
				double avg = (vals.size() == 0) ? 0 : (tot / vals.size());
				
				// Shows the "today" string when the last measurement falls on the current day, and
				// otherwise the date in the pattern taken from resources.
				if(BStatsUtility.isToday(dt))
					views.setTextViewText(R.id.tvDay, context.getString(R.string.w_today));
				else {
					SimpleDateFormat yy_MM_dd = new SimpleDateFormat(context.getString(R.string.yy_MM_dd));
					views.setTextViewText(R.id.tvDay, yy_MM_dd.format(dt.toDate()));
				}			
				views.setTextViewText(R.id.tvWidgetTop, dt.toString(context.getString(R.string.HH_mm)));
				// Rounds to two decimals first, then formats with at most one. For example, 2.333
				// becomes round(233.3) = 233, then 2.33, then "2.3%".
				views.setTextViewText(R.id.tvWidgetCenter, new DecimalFormat("#.#").format((double)(Math.round(avg * 100)) / 100) + "%");
				if(BStatsService.isServiceRunning(context))
					views.setImageViewResource(R.id.imgPlayPause, R.drawable.video_play);			
				else
					views.setImageViewResource(R.id.imgPlayPause, R.drawable.video_pause);  
				
				PendingIntent pendingOpenApp = 
						PendingIntent.getActivity(
								context, 
								0, 
								new Intent(context, MainActivity.class),
								0);
				
		        views.setOnClickPendingIntent(R.id.wcurrentusage, pendingOpenApp);
		        // Each pass sends the same views to every id in the passed array, not only to the
		        // current appWidgetId.
		        appWidgetManager.updateAppWidget(appWidgetIds, views);
			}
		}catch (IllegalArgumentException e) {
			logger.error("BSTATS", e);
			e.printStackTrace();
		}
	}    
}
