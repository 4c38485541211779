package com.tellaro.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PrefsDbHelper extends SQLiteOpenHelper {
    /**
     * Static instance of the DatabaseHelper
     */
    private static PrefsDbHelper instance = null;


    private PrefsDbHelper(Context context) {
        super(context, "Prefs.db", null, 1);
    }


    /**
     * Get the DatabaseHelper instance.
     * 
     * @param context Context
     * @return the shared PrefsDbHelper instance
     */
    public static PrefsDbHelper
    getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsDbHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * The table structure:
     * 
     * <li>id, name and value of each preference</li>
     */
    private static final String DB_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS prefs " +
                    "(id integer primary key autoincrement, " +
                    "name text not null,"+
                    "value text not null);";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_TABLE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DatabaseHelper", "Upgrading database..");

        Log.d("DatabaseHelper", "Upgrade DONE!.");
    }

}
