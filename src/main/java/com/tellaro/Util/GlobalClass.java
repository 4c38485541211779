package com.tellaro.Util;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.tellaro.Activitiy.BStatsErrorActivity;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.prefs.PrefsStore;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;

/**
 * The application: opens the statistics database for every screen, migrates an upgraded old
 * database into the ORMLite tables, sets the default preferences, and holds the flag that tells
 * the stats pages to follow new data. An exception that nothing catches opens the error screen.
 */
public class GlobalClass extends Application {

    private boolean needsRefresh;

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.init(this);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        // Opening the database runs DatabaseHelper.onUpgrade on an older one (e.g. a restored backup)
        databaseManager.closeAndReopenDatabase(this);
        if (databaseManager.isUpgradeSucceeded()) {
            databaseManager.populateOrmliteTables();
        }
        PrefsStore prefsStore = new PrefsStore(this);
        prefsStore.openDatabase();
        prefsStore.setDefaults();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                showErrorScreen(e);
            }
        });
    }

    /**
     * Appends the exception to bstats/log.txt, which the debug mail sends, logs it to the exception
     * log, and ends the process so that the error screen starts in a fresh one.
     */
    private void showErrorScreen(Throwable e) {
        Logger log = LoggerFactory.getLogger(GlobalClass.class); // not before the app has its data dir
        File logFile = new File(Environment.getExternalStorageDirectory(), "/bstats/log.txt");
        try {
            FileUtils.writeStringToFile(logFile, DateTime.now() + "\n" + Log.getStackTraceString(e) + "\n", "UTF-8", true);
        } catch (IOException ioe) {
            log.error("log.txt", ioe);
        }
        log.error("Uncaught exception", e);
        startActivity(new Intent(this, BStatsErrorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * True when new data has been recorded since the pages set their ranges.
     */
    public boolean needsRefresh() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }
}
