package com.tellaro.Service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.tellaro.Util.WeakBinder;
import com.tellaro.Widget.WCurrentUsageProvider;
import com.tellaro.receiver.AddRemoveReceiver;

import java.io.File;
import java.util.List;

/**
 * While running, this service keeps a receiver for package changes and an alarm. On destroy it
 * cancels both and asks the widgets to refresh.
 */
public class BStatsService extends Service {

    /**
     * Receiver listening for added / removed packages
     */
    private AddRemoveReceiver packageReceiver;

    /**
     * Alarm receiver scheduled on start and cancelled on destroy
     */
    private OnAlarmReceiver alarmReceiver = new OnAlarmReceiver();

    /**
     * Intent this service was bound with
     */
    private Intent bindIntent;

    /**
     * Wake-up time taken from the "wakeUpAlarm" extra of the start intent and
     * handed to the OnAlarmReceiver
     */
    private long wakeUpTime;

    /**
     * Check for a running service
     * 
     * @param context
     * @return true when running service found, else false
     */
    public static boolean isServiceRunning(Context context) {
        // Matches on this exact package and class name. A SecurityException from the system counts
        // as not running.
        boolean isRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < services.size(); i++) {
                if ("com.tellaro".equals(services.get(i).service.getPackageName()) && "com.tellaro.Service.BStatsService".equals(services.get(i).service.getClassName())) {
                    isRunning = true;
                    Log.d("BStatsService", "service found !!!");
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            isRunning = false;
        }
        return isRunning;
    }

    /**
     * Returns true if the folder already exists or was created, and false only when mkdirs fails.
     */
    private boolean createFolder(String folderName) {
        boolean result = true;
        File folderPath = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!folderPath.exists()) {
            if (!folderPath.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
                result = false;
            }
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        this.bindIntent = intent;
        return new WeakBinder<BStatsService>(BStatsService.this);
    }

    @Override
    public void onCreate() {
        createFolder("bstats");
    }

    @Override
    public void onDestroy() {
        // packageReceiver is registered only in onStartCommand, and unregistering a receiver that
        // was never registered throws, so a service that was only bound has none to unregister.
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        this.alarmReceiver.cancelAlarm(this.getApplicationContext());
        // send broadcast to update widgets
        Intent intent = new Intent(this, WCurrentUsageProvider.class);
        // An explicit intent with this action reaches only WCurrentUsageProvider.
        intent.setAction("com.tellaro.UPDATE_BSTATS_WIDGET");
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // register "added/removed package" receivers
        // catches any changes in installed apps regardless of when
        // the application was started
        if (this.packageReceiver == null) {
        this.packageReceiver = new AddRemoveReceiver();
        // register added and removed receivers
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // get the package URI which just has been installed or removed
        filter.addDataScheme("package");
        registerReceiver(this.packageReceiver, filter);
        }

        // wakeUpTime stays 0 unless the start intent carries "wakeUpAlarm".
        if (intent != null && intent.hasExtra("wakeUpAlarm")) {
            this.wakeUpTime = intent.getLongExtra("wakeUpAlarm", 0);
        }

        // register needed receivers
        // -> alarm receiver
        this.alarmReceiver.scheduleAlarm(this.getApplicationContext(), this.wakeUpTime);

        // The default return value of Service decides whether the system restarts the service
        // after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }
}
