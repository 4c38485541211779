package com.tellaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tellaro.Util.BStatsUtility;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Apps;

import org.joda.time.DateTime;

/**
 * Stores an apps row for every installed (PACKAGE_ADDED) and removed (PACKAGE_REMOVED) package.
 * An update arrives as REMOVED, ADDED and REPLACED; the charts show the REMOVED and ADDED pair as
 * one update, so REPLACED stores nothing.
 */
public class AddRemoveReceiver extends BroadcastReceiver {

    private static final String TAG = AddRemoveReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        DatabaseManager database = DatabaseManager.getInstance();

        Apps app = new Apps();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            app.setStatus(Apps.AppStatus.ADDED.ordinal());
            app.setAppName(BStatsUtility.getAppLabel(context, packageName));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // the package manager no longer knows a removed app: use the name stored at its install
            Apps stored = database.getAppsFromPackageName(packageName);
            app.setStatus(Apps.AppStatus.REMOVED.ordinal());
            app.setAppName(stored != null ? stored.getAppName() : packageName);
        } else {
            return;
        }
        app.setDate(DateTime.now());
        app.setPackageName(packageName);
        database.addApps(app);
        Log.d(TAG, action + " " + packageName);
    }
}
