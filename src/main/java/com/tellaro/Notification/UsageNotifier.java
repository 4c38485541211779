/*
 * Posts usage warnings when recent device usage crosses a threshold, with one path for the last
 * full hour and one for the last 24 hours. Each path reads usage from a chart or data class and
 * builds a notification whose sound, vibration and lights follow three stored preferences. It
 * attaches a one-shot pending intent that opens the main screen, ensures the channel exists and
 * posts the notification. The static id counters are shared state: each post uses the current id
 * as notification id and request code, then increments it, so the counters last only as long as
 * the process.
 */
package com.tellaro.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.tellaro.Activitiy.MainActivity;
import com.tellaro.R;
import com.tellaro.chart.DailyUsageChart;
import com.tellaro.chart.UsageData;
import com.tellaro.prefs2.PreferenceStore;

import org.joda.time.DateTime;

public class UsageNotifier {

    /**
     * Id of the next hourly warning, also used as its PendingIntent request code; it grows after
     * each post, so successive warnings get 111, 112, 113 and stack instead of replacing each
     * other.
     */
    private static int hourNotificationId = 111;
    /**
     * Same role for daily warnings, starting at 222.
     */
    private static int dayNotificationId = 222;
    @SuppressWarnings("unused")
    private static int debugNotificationId = 999;
    private static int hourThreshold = 0;
    private static int dayThreshold = 0;
    private static String debugFileName = "deb_not.txt";

    /**
     * Channel of the usage warnings (needed from Android 8)
     */
    private static final String CHANNEL_ID = "usage_warnings";

    /**
     * From Android 8 (API 26) a notification whose channel does not exist is not shown, so both
     * notify methods call this just before notify; CHANNEL_ID must match the id given to each
     * NotificationCompat.Builder. Below API 26 it does nothing.
     */
    private static void createChannel(Context context, NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.n_warning), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void setHourThreshold(int threshold) {
        hourThreshold = threshold;
    }

    /**
     * Warns when usage of the last full hour before date exceeds threshold; threshold is a Double
     * that is unboxed in the comparison, so it must not be null.
     */
    public static void notifyHourlyWarning(Context context, DateTime date, Double threshold) {
        // range from the start of the previous full hour to the start of the current hour
        DateTime hour = date.withTimeAtStartOfDay().plusHours(date.getHourOfDay()).minusHours(1);
        // Example: date 14:37 gives hour 13:00 and endedHour 14:00; at 00:20, minusHours(1) steps
        // back to 23:00 of the previous day.
        DateTime endedHour = date.withTimeAtStartOfDay().plusHours(date.getHourOfDay());

        DailyUsageChart dayChart = new DailyUsageChart(context, hour, endedHour);
        // The last hourly entry is taken as the hour that just ended; the list must be non-empty,
        // since an empty one gives index -1 and get throws.
        int lastHourPosition = dayChart.getHourlyUsage().size() - 1;

        // only notify when the usage exceeds the threshold
        if (dayChart.getHourlyUsage().get(lastHourPosition) > threshold) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            // An entry dated 13:00 gives the title "13:00 - 14:00".
            builder.setContentTitle(dayChart.getDates().get(lastHourPosition).toString("HH:mm") + " - " + dayChart.getDates().get(lastHourPosition).plusHours(1).toString("HH:mm"));
            // The value goes through Double.toString, so 42.5 appears as "42.5%".
            builder.setContentText(context.getString(R.string.n_last_hour_warning) + " " + Double.toString(dayChart.getHourlyUsage().get(lastHourPosition)) + "%");
            builder.setTicker(context.getString(R.string.n_warning));
            builder.setSmallIcon(R.drawable.w48_stats_line_chart);
            // The seven blocks cover each non-empty combination of the sound, vibrate and LED
            // preferences, so at most one setDefaults call runs; with all three off, setDefaults
            // is never called.
            if (PreferenceStore.getBoolean(context, "notificationsound") && PreferenceStore.getBoolean(context, "notificationvibrate")
                    && PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            }
            if (PreferenceStore.getBoolean(context, "notificationsound") && !PreferenceStore.getBoolean(context, "notificationvibrate")
                    && !PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            }
            if (!PreferenceStore.getBoolean(context, "notificationsound") && PreferenceStore.getBoolean(context, "notificationvibrate")
                    && !PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
            if (!PreferenceStore.getBoolean(context, "notificationsound") && !PreferenceStore.getBoolean(context, "notificationvibrate")
                    && PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            }
            if (PreferenceStore.getBoolean(context, "notificationsound") && PreferenceStore.getBoolean(context, "notificationvibrate")
                    && !PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            }
            if (PreferenceStore.getBoolean(context, "notificationsound") && !PreferenceStore.getBoolean(context, "notificationvibrate")
                    && PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            }
            if (!PreferenceStore.getBoolean(context, "notificationsound") && PreferenceStore.getBoolean(context, "notificationvibrate")
                    && PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            }

            // open the main screen when clicked
            Intent intent = MainActivity.createIntent(context, 3);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            // FLAG_ONE_SHOT lets the pending intent be sent only once; the notification id as
            // request code gives each warning its own.
            builder.setContentIntent(stackBuilder.getPendingIntent(hourNotificationId, PendingIntent.FLAG_ONE_SHOT));

            // build notification
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createChannel(context, manager);
            manager.notify(hourNotificationId, builder.build());

            hourNotificationId++;

        }
    }

    public static void setDayThreshold(int threshold) {
        dayThreshold = threshold;
    }

    /**
     * Warns when the average usage of the 24 hours before today exceeds threshold; the title is
     * the first date formatted with the EEEE_dd_MMM_yyyy string resource.
     */
    public static void notifyDailyWarning(Context context, DateTime today, Double threshold) {
        long currentMills = today.getMillis();
        // Subtracts exactly 86,400,000 ms, which fits in int arithmetic, so across a
        // daylight-saving change the window is 24 real hours, not one calendar day; today at 10:00
        // gives previousDay 10:00 the day before.
        DateTime previousDay = new DateTime(currentMills - (24 * 60 * 60 * 1000));
        DateTime currentDay = new DateTime(currentMills);

        // Only index 0 of getAverages and getDates is read; an empty list makes get(0) throw.
        UsageData dayUsage = new UsageData(context, previousDay, currentDay);

        // only notify when the usage exceeds the threshold
        if (dayUsage.getAverages().get(0) > threshold) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setContentTitle(dayUsage.getDates().get(0).toString(context.getString(R.string.EEEE_dd_MMM_yyyy)));
            builder.setContentText(context.getString(R.string.n_last_day_warning) + " " + Double.toString(dayUsage.getAverages().get(0)) + "%");
            builder.setTicker(context.getString(R.string.n_warning));
            builder.setSmallIcon(R.drawable.w48_stats_bar_chart);
            if (PreferenceStore.getBoolean(context, "notificationsound") && PreferenceStore.getBoolean(context, "notificationvibrate")
                    && PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            }
            if (PreferenceStore.getBoolean(context, "notificationsound") && !PreferenceStore.getBoolean(context, "notificationvibrate")
                    && !PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            }
            if (!PreferenceStore.getBoolean(context, "notificationsound") && PreferenceStore.getBoolean(context, "notificationvibrate")
                    && !PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }
            if (!PreferenceStore.getBoolean(context, "notificationsound") && !PreferenceStore.getBoolean(context, "notificationvibrate")
                    && PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            }
            if (PreferenceStore.getBoolean(context, "notificationsound") && PreferenceStore.getBoolean(context, "notificationvibrate")
                    && !PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            }
            if (PreferenceStore.getBoolean(context, "notificationsound") && !PreferenceStore.getBoolean(context, "notificationvibrate")
                    && PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            }
            if (!PreferenceStore.getBoolean(context, "notificationsound") && PreferenceStore.getBoolean(context, "notificationvibrate")
                    && PreferenceStore.getBoolean(context, "notificationled")) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            }

            // open the main screen when clicked
            Intent intent = MainActivity.createIntent(context, 3);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            // The current dayNotificationId is the request code, giving this warning its own
            // one-shot pending intent.
            builder.setContentIntent(stackBuilder.getPendingIntent(dayNotificationId, PendingIntent.FLAG_ONE_SHOT));

            // build notification
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createChannel(context, manager);
            manager.notify(dayNotificationId, builder.build());
            // Advancing the id means the next daily warning is posted alongside this one rather
            // than replacing it.
            dayNotificationId++;
        }
    }
}
