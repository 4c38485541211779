/*
 * Opens the separate Prefs.db file, which holds a single prefs table of text name/value rows,
 * through one shared helper instance.
 */
package com.tellaro.datalayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabasePrefsHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Prefs.db";

    private static final String KEY_STATS_PREFS_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS prefs (id integer primary key autoincrement, " +
            "name text not null,value text not null);";

    private static final String TAG = DatabasePrefsHelper.class.getName();

    /**
     * Set by the first getInstance call; later calls return it and ignore their context.
     */
    private static DatabasePrefsHelper mInstance = null;

    private DatabasePrefsHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabasePrefsHelper getInstance(Context ctx){
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DatabasePrefsHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database){
        database.execSQL(KEY_STATS_PREFS_TABLE_CREATE);
    }

    /**
     * With DATABASE_VERSION at 1 there is no older schema, so this only logs; raising the version
     * would run it without changing the prefs table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database,int oldVersion,int newVersion){
        Log.d(TAG, "Upgrading database..");
        Log.d(TAG, "Upgrade DONE!.");
    }
}
