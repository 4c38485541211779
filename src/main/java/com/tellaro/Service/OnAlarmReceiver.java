package com.tellaro.Service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.tellaro.Activitiy.PrefsStdActivity;
import com.tellaro.Notification.UsageNotifier;
import com.tellaro.Util.GlobalClass;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.datalayer.table.Services;
import com.tellaro.datalayer.table.ServicesExclusions;
import com.tellaro.export.StatsSendThread;
import com.tellaro.prefs2.PreferenceStore;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records one measurement on every alarm: a measure row (battery, charging, airplane, cpu, app
 * count) and the running services, then refreshes the widgets, posts the usage warnings that are
 * due and starts sending the stats when the user allowed it. On BOOT_COMPLETED it starts
 * BStatsService when autostart is on.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = OnAlarmReceiver.class.getSimpleName();
    private static final Logger logger = LoggerFactory.getLogger(OnAlarmReceiver.class);

    /**
     * Minutes between two alarms when the "Period" preference is not set
     */
    private static final int DEFAULT_PERIOD = 10;

    /**
     * Days between two sendings when the "senddaysinterval" preference is not set
     */
    private static final int DEFAULT_SEND_DAYS = 7;

    /**
     * Busy and total cpu time of the previous /proc/stat reading, 0 before the first one (the
     * first fraction then covers the time since boot)
     */
    private static long previousCpuBusy = 0;
    private static long previousCpuTotal = 0;

    /**
     * Sets a repeating alarm that broadcasts to this receiver every "Period" minutes, the first one
     * at wakeUpTime or now when wakeUpTime is 0. With "advancedalarmmanagermode" on the alarm is
     * inexact, so the system may batch it with other alarms.
     *
     * @param context
     * @param wakeUpTime time of the first alarm in milliseconds, 0 for now
     */
    public static void scheduleAlarm(Context context, long wakeUpTime) {
        int period = PreferenceStore.getInt(context, "Period");
        if (period <= 0) {
            period = DEFAULT_PERIOD;
        }
        long interval = period * 60L * 1000L;
        long firstTime = wakeUpTime != 0 ? wakeUpTime : System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (PreferenceStore.getBoolean(context, "advancedalarmmanagermode")) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, getAlarmIntent(context));
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, getAlarmIntent(context));
        }
        Log.d(TAG, "alarm scheduled every " + period + " minutes");
    }

    /**
     * Cancels the alarm set by scheduleAlarm
     *
     * @param context
     */
    public static void cancelAlarm(Context context) {
        PendingIntent alarmIntent = getAlarmIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    /**
     * The broadcast to this receiver that the alarm sends
     */
    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, OnAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (PreferenceStore.getBoolean(context, "autostart")) {
                context.startService(new Intent(context, BStatsService.class));
            }
            return;
        }

        // advanced toggle "Fire Ex in Onalarm": the exception is logged and recording goes on
        if (PreferenceStore.getBoolean(context, "fireException")) {
            try {
                throw new IllegalStateException("Exception fired in OnAlarmReceiver");
            } catch (Exception e) {
                logger.error("BSTATS", e);
                e.printStackTrace();
            }
        }

        DatabaseManager database = DatabaseManager.getInstance();
        DateTime now = DateTime.now();
        long lastMeasureTime = database.getLastDateMeasure();

        storeMeasure(context, database, now);

        // on unless the advanced toggle "Insert running services" stored false
        if (!String.valueOf(false).equals(PreferenceStore.getString(context, "insertrunningservices"))) {
            storeRunningServices(context, database, now);
        }

        ((GlobalClass) context.getApplicationContext()).setNeedsRefresh(true);
        PrefsStdActivity.updateWidgets(context);

        notifyUsage(context, lastMeasureTime, now);
        sendStatsWhenDue(context, now);
    }

    /**
     * Stores one measure. Without the sticky battery broadcast there is no level to store, and no
     * measure is stored.
     */
    private void storeMeasure(Context context, DatabaseManager database, DateTime now) {
        Intent battery = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            Log.w(TAG, "no battery state, measure not stored");
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (level < 0 || scale <= 0) {
            Log.w(TAG, "no battery level, measure not stored");
            return;
        }

        Measure measure = new Measure();
        measure.setDate(now);
        measure.setBattery(level * 100 / scale);
        measure.setCharging(plugged != 0 || status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
        measure.setAirplane(isAirplaneModeOn(context));
        measure.setCpu(readCpuUsage());
        measure.setApp_number(context.getPackageManager().getInstalledPackages(0).size());
        measure.setStatus(status);
        database.addMeasure(measure);
    }

    private boolean isAirplaneModeOn(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Fraction (0..1) of the cpu time since the previous reading that was not idle, from the first
     * line of /proc/stat (user nice system idle iowait irq softirq steal). -1 when /proc/stat
     * cannot be read or no time has passed.
     */
    private static synchronized double readCpuUsage() {
        String line;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            try {
                line = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return -1;
        }
        if (line == null || !line.startsWith("cpu ")) {
            return -1;
        }
        String[] fields = line.trim().split("\\s+");
        if (fields.length < 5) {
            return -1;
        }
        long total = 0;
        long idle = 0;
        try {
            for (int i = 1; i < fields.length && i <= 8; i++) {
                long value = Long.parseLong(fields[i]);
                total += value;
                // idle and iowait
                if (i == 4 || i == 5) {
                    idle += value;
                }
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        long busy = total - idle;
        long totalDiff = total - previousCpuTotal;
        long busyDiff = busy - previousCpuBusy;
        previousCpuTotal = total;
        previousCpuBusy = busy;
        if (totalDiff <= 0) {
            return -1;
        }
        return Math.max(0d, Math.min(1d, (double) busyDiff / totalDiff));
    }

    /**
     * Stores one Services row per running service whose package is not excluded: stackindex is the
     * minutes the reading stands for ("Period"), so that its sum per package (the services pie) is
     * the time the package was seen running; runningtotal the number of running services. Then
     * drops the oldest readings while the table spans more days than "dbsize".
     */
    private void storeRunningServices(Context context, DatabaseManager database, DateTime now) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = manager.getRunningServices(Integer.MAX_VALUE);
        if (running == null) {
            return;
        }

        Set<String> excluded = new HashSet<String>();
        List<ServicesExclusions> exclusions = database.getAllServicesExclusions();
        if (exclusions != null) {
            for (ServicesExclusions exclusion : exclusions) {
                excluded.add(exclusion.getPkg_name());
            }
        }

        int minutes = PreferenceStore.getInt(context, "Period");
        if (minutes <= 0) {
            minutes = DEFAULT_PERIOD;
        }
        int runningTotal = running.size();
        for (int i = 0; i < runningTotal; i++) {
            String packageName = running.get(i).service.getPackageName();
            if (!excluded.contains(packageName)) {
                database.addServices(new Services(now, packageName, minutes, runningTotal));
            }
        }

        int maxDays = PreferenceStore.getInt(context, "dbsize");
        if (maxDays > 0) {
            while (database.getServicesDbDaysInterval() > maxDays) {
                database.deleteOldestServices();
            }
        }
    }

    /**
     * Posts the hourly warning on the first measure of a new hour and the daily warning on the
     * first measure of a new day, when they are enabled. A failing check (e.g. no closed hour yet)
     * is logged and does not stop the recording.
     */
    private void notifyUsage(Context context, long lastMeasureTime, DateTime now) {
        if (lastMeasureTime < 0) {
            return;
        }
        DateTime lastMeasure = new DateTime(lastMeasureTime);

        boolean newHour = !lastMeasure.hourOfDay().roundFloorCopy().equals(now.hourOfDay().roundFloorCopy());
        if (newHour && PreferenceStore.getBoolean(context, "enablehournotifications")) {
            try {
                UsageNotifier.notifyHourlyWarning(context, now,
                        PreferenceStore.getDouble(context, "enablehournotificationsmorethan"));
            } catch (Exception e) {
                Log.w(TAG, "hourly warning not checked", e);
            }
        }

        boolean newDay = !lastMeasure.withTimeAtStartOfDay().equals(now.withTimeAtStartOfDay());
        if (newDay && PreferenceStore.getBoolean(context, "enabledaynotifications")) {
            try {
                UsageNotifier.notifyDailyWarning(context, now,
                        PreferenceStore.getDouble(context, "enabledaynotificationsmorethan"));
            } catch (Exception e) {
                Log.w(TAG, "daily warning not checked", e);
            }
        }
    }

    /**
     * Starts StatsSendThread when sending is allowed ("allowsend", and Wi-Fi connected when
     * "sendwifi"), "nexttry" has come and no sending is running ("insending"); "nexttry" then moves
     * on by "senddaysinterval" days.
     */
    private void sendStatsWhenDue(Context context, DateTime now) {
        if (!PreferenceStore.getBoolean(context, "allowsend")
                || PreferenceStore.getBoolean(context, "insending")) {
            return;
        }
        if (PreferenceStore.getBoolean(context, "sendwifi") && !isWifiConnected(context)) {
            return;
        }
        long nextTry = 0;
        try {
            nextTry = Long.parseLong(PreferenceStore.getString(context, "nexttry"));
        } catch (NumberFormatException e) {
            // no valid date stored: due now
        }
        if (now.getMillis() < nextTry) {
            return;
        }

        int days = PreferenceStore.getInt(context, "senddaysinterval");
        if (days <= 0) {
            days = DEFAULT_SEND_DAYS;
        }
        PreferenceStore.setValue(context, "nexttry", now.plusDays(days).getMillis());

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new StatsSendThread(context.getApplicationContext(), null, deviceId).start();
    }

    private boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
