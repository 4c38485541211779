package com.tellaro.Util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;
import android.view.Display;

import com.tellaro.datalayer.RcPrefsDB;
import com.tellaro.net.http.ValueCipher;
import com.tellaro.prefs.PrefsStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Helpers shared across the app.
 */
public class BStatsUtility {

    public static final int defaultHourWarningThreshold = 5;
    public static final int defaultDayWarningThreshold = 3;

    /**
     * The thresholds (in percent) offered for the hourly and daily usage warnings.
     */
    public static final String[] warningThresholds = { "1", "2", "3", "4", "5", "10", "15", "20", "25", "50" };

    private static final String TAG = BStatsUtility.class.getSimpleName();

    /**
     * The label of an installed app, or the package name itself when the package is not
     * installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            if (label != null) {
                return label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "no label for " + packageName);
        }
        return packageName;
    }

    /**
     * Width (x) and height (y) of the display in pixels.
     */
    public static Point getScreenSize(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * True when the date falls on today's date in the default time zone.
     */
    public static boolean isToday(DateTime dateTime) {
        return dateTime.withZone(DateTimeZone.getDefault()).toLocalDate().equals(LocalDate.now());
    }

    /**
     * Floors the time to a multiple of the given minutes within its hour, with seconds and millis
     * set to zero. For example 10:07:42 with 5 gives 10:05:00.
     */
    public static DateTime roundMinutes(DateTime dateTime, int minutes) {
        int minute = (dateTime.getMinuteOfHour() / minutes) * minutes;
        return dateTime.withMinuteOfHour(minute).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    /**
     * The smallest value of the list; Double.MAX_VALUE for an empty list.
     */
    public static double minimum(List<Double> values) {
        double min = Double.MAX_VALUE;
        for (Double value : values) {
            if (value != null && value < min) {
                min = value;
            }
        }
        return min;
    }

    /**
     * The largest value of the list; -Double.MAX_VALUE for an empty list.
     */
    public static double maximum(List<Double> values) {
        double max = -Double.MAX_VALUE;
        for (Double value : values) {
            if (value != null && value > max) {
                max = value;
            }
        }
        return max;
    }

    public static Double[] boxDoubles(double[] values) {
        Double[] boxed = new Double[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = values[i];
        }
        return boxed;
    }

    /**
     * Copies BStats.db and Prefs.db, where they exist, to bstats/debug/ in external storage.
     */
    public static void exportDatabases(Context context) throws IOException {
        File debugDir = new File(Environment.getExternalStorageDirectory(), "/bstats/debug/");
        if (!debugDir.exists() && !debugDir.mkdirs()) {
            throw new IOException("Cannot create " + debugDir.getAbsolutePath());
        }

        String[] names = { "BStats.db", "Prefs.db" };
        for (String name : names) {
            File db = context.getDatabasePath(name);
            if (db.exists()) {
                FileUtils.copyFile(db, new File(debugDir, name));
            }
        }
    }

    /**
     * Zips the files into debug.zip in the app's cache folder and returns that file.
     */
    public static File zipFiles(Context context, File[] files) throws IOException {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        File zipFile = new File(context.getCacheDir(), "debug.zip");
        new ZipArchiver(paths, zipFile.getAbsolutePath()).compress();
        return zipFile;
    }

    /**
     * Encrypts every row (name and value) of the old prefs table (RcPrefsDB) with ValueCipher
     * and the table's own seed.
     *
     * @param vacuum when true the database file is rewritten afterwards (VACUUM), so no free
     *               page keeps the rows' earlier form
     */
    public static void encryptPrefsTable(Context context, boolean vacuum) {
        RcPrefsDB prefs = new RcPrefsDB(context);
        prefs.open();
        recodeRows(prefs.mDb, prefs.getPrefsSeed(), true, true, vacuum);
    }

    /**
     * Decrypts every row of the old prefs table (RcPrefsDB) back to plain text.
     *
     * @param vacuum when true the database file is rewritten afterwards (VACUUM)
     */
    public static void decryptPrefsTable(Context context, boolean vacuum) {
        RcPrefsDB prefs = new RcPrefsDB(context);
        prefs.open();
        recodeRows(prefs.mDb, prefs.getPrefsSeed(), true, false, vacuum);
    }

    /**
     * Encrypts every row (name and value) of the prefs table of PrefsStore with PrefsCipher and
     * the given key.
     *
     * @param vacuum when true the database file is rewritten afterwards (VACUUM)
     */
    public static void encryptPrefsTableWithKey(Context context, boolean vacuum, String key) {
        PrefsStore store = new PrefsStore(context);
        store.openDatabase();
        recodeRows(store.database, key, false, true, vacuum);
    }

    /**
     * Decrypts every row of the prefs table of PrefsStore with PrefsCipher and the given key.
     *
     * @param vacuum when true the database file is rewritten afterwards (VACUUM)
     */
    public static void decryptPrefsTableWithKey(Context context, boolean vacuum, String key) {
        PrefsStore store = new PrefsStore(context);
        store.openDatabase();
        recodeRows(store.database, key, false, false, vacuum);
    }

    /**
     * Rewrites the name and value of each row of the prefs table in one transaction. A row that
     * does not decrypt with the key is left as it is.
     */
    private static void recodeRows(SQLiteDatabase db, String key, boolean oldCipher,
            boolean encrypt, boolean vacuum) {
        db.beginTransaction();
        try {
            Cursor cursor = db.query("prefs", new String[] { "id", "name", "value" },
                    null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    String value = cursor.getString(2);
                    try {
                        ContentValues row = new ContentValues();
                        row.put("name", recode(key, name, oldCipher, encrypt));
                        row.put("value", recode(key, value, oldCipher, encrypt));
                        db.update("prefs", row, "id = ?", new String[] { String.valueOf(id) });
                    } catch (RuntimeException e) {
                        Log.d(TAG, "row " + id + " left as it is: " + e);
                    }
                }
            } finally {
                cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        if (vacuum) {
            db.execSQL("VACUUM");
        }
    }

    private static String recode(String key, String text, boolean oldCipher, boolean encrypt) {
        if (oldCipher) {
            ValueCipher cipher = new ValueCipher();
            return encrypt ? cipher.encrypt(key, text) : cipher.decrypt(key, text);
        }
        PrefsCipher cipher = new PrefsCipher();
        return encrypt ? cipher.encrypt(key, text) : cipher.decrypt(key, text);
    }
}
