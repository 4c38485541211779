/*
 * Stores app preferences as name and value text rows in the prefs table opened through
 * PrefsDbHelper. Both name and value go through PrefsCipher.encrypt, using the key from
 * PreferenceStore, before they are written. Lookups encrypt the requested name and compare it with
 * the stored text, so a match depends on the same name always encrypting to the same text.
 * openDatabase must run before any other method, since all of them use the database field it sets.
 * setDefaults fills in a value for each missing preference.
 */
package com.tellaro.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import com.tellaro.R;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.Util.PrefsCipher;
import com.tellaro.prefs2.PreferenceStore;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrefsStore {
    private static final Logger log = LoggerFactory.getLogger(PrefsStore.class);

    // Database fields
    public SQLiteDatabase database;
    /**
     * Obtained from PrefsDbHelper.getInstance, so every store shares the same helper.
     */
    PrefsDbHelper dbHelper;
    Context context;

    public PrefsStore(Context context) {
        this.context = context;
        dbHelper = PrefsDbHelper.getInstance(context);
    }

    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Add a preference to prefs database
     * 
     * @param name
     * @param value
     */
    public void putPref(String name, String value) {
        // Always inserts a new row. For a name already present this adds a second row, and getPref
        // then reads whichever matching row the query returns first. If encryption or the insert
        // throws, the transaction is never marked successful, so endTransaction rolls it back and
        // the error is only printed.
        database.beginTransaction();
        
        try {

            ContentValues values = new ContentValues();
            values.put("name", new PrefsCipher().encrypt(new PreferenceStore().getConsumptionLineChartKey(), name));
            values.put("value", new PrefsCipher().encrypt(new PreferenceStore().getConsumptionLineChartKey(), value));

            database.insert("prefs", null, values);
            database.setTransactionSuccessful();
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Check if a preference exists
     * 
     * @param name
     * @return
     */
    public boolean prefExists(String name) {
        // True when at least one row holds the encrypted name. A cipher exception leaves the
        // result false.
        boolean result = false;
        try {
            String sql = "SELECT * FROM prefs WHERE name=?";
            Cursor cursor = database.rawQuery(sql, new String[] {
                    new PrefsCipher().encrypt(new PreferenceStore().getConsumptionLineChartKey(), name) });

            if (cursor.getCount() != 0)
                result = true;
            else {
                sql = "SELECT * FROM prefs WHERE name='" + new PrefsCipher().encrypt(new PreferenceStore().getConsumptionLineChartKey(), name) + "'";
                result = false;
            }

            cursor.close();

            Log.d("BStatsPrefsDB", "prefExists: " + result);
        } catch (PrefsCipher.EncryptException e) {
            e.printStackTrace();
        } catch (PrefsCipher.DecryptException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getPref(String name) {
        // Returns the decrypted value of the first matching row. It returns an empty string when
        // no row matches or any exception occurs, so callers cannot tell a missing preference from
        // an empty one.
        String value = "";
        Cursor cursor;
        try {
            String sql = "SELECT * FROM prefs WHERE name = ?";
            cursor = database.rawQuery(sql, new String[] {
                    new PrefsCipher().encrypt(new PreferenceStore().getConsumptionLineChartKey(), name) });

            if (cursor.moveToNext())
                value = new PrefsCipher().decrypt(new PreferenceStore().getConsumptionLineChartKey(), cursor.getString(cursor.getColumnIndexOrThrow("value")));
            else
                value = "";
            cursor.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void close() {
        // After this call, openDatabase must run again before any further use.
        database.close();
    }

    public void updatePref(String name, String value) {
        // Rewrites the value of every row with the encrypted name. When no row matches, nothing
        // changes and no row is added, which is why setDefaults checks prefExists before choosing
        // between insert and update.
        database.beginTransaction();
        try {
            String sql = "UPDATE prefs SET value = ? WHERE name = ?";
            database.execSQL(sql, new Object[] {
                    new PrefsCipher().encrypt(new PreferenceStore().getConsumptionLineChartKey(), value),
                    new PrefsCipher().encrypt(new PreferenceStore().getConsumptionLineChartKey(), name) });
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }

    // Queries the entire table and returns a Cursor.
    public Cursor queryAll() {
        // Returns every row with names and values still encrypted; the caller closes the cursor.
        return database.query("prefs", null, null, null, null, null, null);
    }

    public Cursor rawQuery(String sql) {
        // Runs the text as given with no bound arguments. Since stored names are encrypted, a
        // plain name in a WHERE clause will not match.
        return database.rawQuery(sql, null);
    }

    /**
     * Set several default values
     */
    public void setDefaults() {
        // Each preference is written only when missing, so existing values are kept. On an empty
        // table, dbsize becomes "100" and Period becomes "10", all stored as text.
        if (!prefExists("dbsize")) {
            putPref("dbsize", String.valueOf(100));
        }

        if (!prefExists("Period")) {
            putPref("Period", String.valueOf(10));
        }

        if (!prefExists("senddaysinterval")) {
            putPref("senddaysinterval", String.valueOf(7));
        }

        if (!prefExists("allowsend")) {
            putPref("allowsend", String.valueOf(false));
        }

        if (!prefExists("insending")) {
            putPref("insending", String.valueOf(false));
        }

        if (!prefExists("nexttry")) {
            // nexttry starts at the current time in milliseconds.
            putPref("nexttry", String.valueOf(new DateTime().getMillis()));
        }

        if (!prefExists("DAYS_INTERVAL")) {
            putPref("DAYS_INTERVAL", String.valueOf(1));
        }

        if (!prefExists("USAGE_INTERVAL")) {
            putPref("USAGE_INTERVAL", String.valueOf(1));
        }

        if (!prefExists("SERVICES_INTERVAL")) {
            putPref("SERVICES_INTERVAL", String.valueOf(1));
        }

        if (!prefExists("firstopen")) {
            putPref("firstopen", String.valueOf(true));
        }

        if (!prefExists("autostart")) {
            putPref("autostart", String.valueOf(true));
        }

        if (!prefExists("runningbeforeupgrade")) {
            putPref("runningbeforeupgrade", String.valueOf("false"));
        }

        // Stores the device's ANDROID_ID, read from Settings.Secure, under this name.
        if (!prefExists("Secure.ANDROID_ID")) {
            putPref(
                    "Secure.ANDROID_ID",
                    android.provider.Settings.Secure.getString(context.getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID));
        }

        if (!prefExists("advprefsvisibility")) {
            putPref("advprefsvisibility", String.valueOf(View.INVISIBLE));
        }

        // runningactivities is the one entry reset on every call: it is inserted as 0 when missing
        // and otherwise set back to 0.
        if (!prefExists("runningactivities")) {
            putPref("runningactivities", String.valueOf(0));
        } else {
            updatePref("runningactivities", String.valueOf(0));
        }

        if (!prefExists("consumptionchartlabelssize")) {
            putPref("consumptionchartlabelssize", String.valueOf(22));
        }

        if (!prefExists("lastdayschartlabelssize")) {
            putPref("lastdayschartlabelssize", String.valueOf(22));
        }

        if (!prefExists("pastdayschartlabelssize")) {
            putPref("pastdayschartlabelssize", String.valueOf(22));
        }

        if (!prefExists("mostactivechartlabelssize")) {
            putPref("mostactivechartlabelssize", String.valueOf(22));
        }

        // Chart drawing styles
        if (!prefExists("consumptionchartlinewidth")) {
            putPref("consumptionchartlinewidth", String.valueOf(5));
        }

        if (!prefExists("consumptionchartpointsize")) {
            putPref("consumptionchartpointsize", String.valueOf(6.0f));
        }

        if (!prefExists("lastadychartlinewidth")) {
            putPref("lastadychartlinewidth", String.valueOf(5));
        }

        if (!prefExists("lastdaychartpointsize")) {
            putPref("lastdaychartpointsize", String.valueOf(6.0f));
        }

        if (!prefExists("currenttheme")) {
            // Stores the theme's resource id as text.
            putPref("currenttheme", String.valueOf(R.style.AppTheme_Light));
        }

        if (!prefExists("donate")) {
            putPref("donate", String.valueOf(DateTime.now().getMillis()));
        }

        if (!prefExists("enablehournotificationsmorethan")) {
            putPref("enablehournotificationsmorethan", String.valueOf(BStatsUtility.defaultHourWarningThreshold));
        }

        if (!prefExists("enabledaynotificationsmorethan")) {
            putPref("enabledaynotificationsmorethan", String.valueOf(BStatsUtility.defaultDayWarningThreshold));
        }

        // Has its own try, so a failure here is logged instead of reaching the caller. The name is
        // the Build class name plus ".MODEL", giving android.os.Build.MODEL.
        try {
            if (!prefExists(android.os.Build.class.getName() + ".MODEL")) {
                putPref(android.os.Build.class.getName() + ".MODEL", android.os.Build.MODEL);
            }
        } catch (Exception e) {
            log.error("BSTATS", e);
            e.printStackTrace();
        }

    }

    public void execSql(String sql) {
        // Executes the statement as given.
        database.execSQL(sql);
    }

    public void clearAll() {
        // Deletes every row; a later setDefaults call writes the default entries again.
        database.delete("prefs", null, null);
    }

}
