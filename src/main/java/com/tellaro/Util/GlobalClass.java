package com.tellaro.Util;

import android.app.Application;

import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.prefs.PrefsStore;

/**
 * The application: opens the statistics database for every screen, migrates an upgraded old
 * database into the ORMLite tables, sets the default preferences, and holds the flag that tells
 * the stats pages to follow new data.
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
