/*
 * Opens BStats.db through OrmLite, building a fresh schema or migrating an older one, and hands
 * out cached DAOs for the four mapped tables. A new install runs onCreate, which creates the ORM
 * tables and then the raw-SQL views from OldDatabaseConstants. An older file runs onUpgrade, which
 * applies each version step the file still needs inside one transaction. When that transaction
 * fails, its changes are rolled back and the failure is recorded for isUpgradeSucceeded.
 */
package com.tellaro.datalayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.datalayer.table.Services;
import com.tellaro.datalayer.table.ServicesExclusions;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.tellaro.datalayer.OldDatabaseConstants.BATTERY_VIEW_CREATE;
import static com.tellaro.datalayer.OldDatabaseConstants.CHANGED_APPS_TABLE_CREATE;
import static com.tellaro.datalayer.OldDatabaseConstants.COUNTERS_VIEW_CREATE;
import static com.tellaro.datalayer.OldDatabaseConstants.CPU_VIEW_CREATE;
import static com.tellaro.datalayer.OldDatabaseConstants.LAST_APPS_TABLE_CREATE;
import static com.tellaro.datalayer.OldDatabaseConstants.MEASURE_TABLE_CREATE;
import static com.tellaro.datalayer.OldDatabaseConstants.MEASURE_VIEW_CREATE;
import static com.tellaro.datalayer.OldDatabaseConstants.SERVICES_EXCLUSION_TABLE_CREATE;
import static com.tellaro.datalayer.OldDatabaseConstants.SERVICES_TABLE_CREATE;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    // change the version every time database changes (needs new table/column) - will be autoupgraded
    private static final int DATABASE_VERSION = 88;
    /**
     * Relative name; Android places the file in the app's databases directory.
     */
    public static final String DATABASE_NAME = "BStats.db";

    public static final String DATABASE_PATH = "/data/data/com.tellaro/databases/";

    private static final String TAG = DatabaseHelper.class.getName();
    private static final Logger logger = LoggerFactory.getLogger(DatabaseHelper.class);
    private Context context;
    /**
     * Starts true and is cleared only when an onUpgrade step throws; a fresh install leaves it
     * true.
     */
    private boolean upgradeSucceeded = true;

    /**
     * Filled lazily by the getters below; each stays null for as long as getDao keeps failing.
     */
    private Dao<com.tellaro.datalayer.table.Services, Integer> servicesDao = null;
    private Dao<com.tellaro.datalayer.table.ServicesExclusions, Integer> servicesExclusionsDao = null;
    private Dao<com.tellaro.datalayer.table.Measure, Integer> measureDao = null;
    private Dao<com.tellaro.datalayer.table.Apps, Integer> appsDao = null;

    public DatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates the DAO through getDao on first use and caches it. If getDao throws, the error is
     * logged, null is returned and the next call retries. The other three getters work the same
     * way.
     */
    public Dao<Apps, Integer> getAppsDao() {
        if (null == appsDao) {
            try {
                appsDao = getDao(Apps.class);
            } catch (java.sql.SQLException e) {
                logger.error(">", e);
                e.printStackTrace();
            }
        }
        return appsDao;
    }

    public Dao<Measure, Integer> getMeasureDao() {
        if (null == measureDao) {
            try {
                measureDao = getDao(Measure.class);
            } catch (java.sql.SQLException e) {
                logger.error(">", e);
                e.printStackTrace();
            }
        }
        return measureDao;
    }

    public Dao<Services, Integer> getServicesDao() {
        if (null == servicesDao) {
            try {
                servicesDao = getDao(Services.class);
            } catch (java.sql.SQLException e) {
                logger.error(">", e);
                e.printStackTrace();
            }
        }
        return servicesDao;
    }

    public Dao<ServicesExclusions, Integer> getServicesExclusionsDao() {
        if (null == servicesExclusionsDao) {
            try {
                servicesExclusionsDao = getDao(ServicesExclusions.class);
            } catch (java.sql.SQLException e) {
                logger.error(">", e);
                e.printStackTrace();
            }
        }
        return servicesExclusionsDao;
    }

    public boolean isUpgradeSucceeded() {
        return upgradeSucceeded;
    }

    @Override
    public void onCreate(SQLiteDatabase database,ConnectionSource connectionSource){
        // Tables come first because the views read from measure and apps. An android SQLException,
        // such as from execSQL, is rethrown so creation fails. A java.sql.SQLException from
        // TableUtils is only logged, and the remaining steps are skipped.
        try {

            new RcPrefsDB(context).open();
            TableUtils.createTable(connectionSource, Services.class);
            TableUtils.createTable(connectionSource, ServicesExclusions.class);
            TableUtils.createTable(connectionSource, Measure.class);
            TableUtils.createTable(connectionSource, Apps.class);

            // cpu_view selects from measure_view, so measure_view must be created first.
            database.execSQL(MEASURE_VIEW_CREATE);
            database.execSQL(CPU_VIEW_CREATE);
            database.execSQL(BATTERY_VIEW_CREATE);
            database.execSQL(COUNTERS_VIEW_CREATE);
        } catch (android.database.SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            logger.error(">", e);
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (SQLException e) {
            logger.error(">", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase database){
        super.onOpen(database);
    }

    /**
     * Steps are cumulative and keyed on oldVersion: a file at version 80 runs the below-87 block
     * and then the below-88 block, while one at 87 runs only the second. newVersion is not read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try{
            // Any exception inside skips setTransactionSuccessful, so endTransaction in the
            // finally block rolls back every step of this upgrade.
            database.beginTransaction();
            try {

                if (oldVersion < 87) {
                    Log.d(TAG, "Upgrading database..");
                    // Needed before the views are rebuilt, since counters_view counts rows of
                    // apps.
                    TableUtils.createTableIfNotExists(connectionSource, Apps.class);
                    database.execSQL("PRAGMA temp_store = MEMORY");

                    database.execSQL("DROP VIEW IF EXISTS usage_view");
                    database.execSQL("DROP VIEW IF EXISTS apps_view");
                    database.execSQL("DROP TABLE IF EXISTS log");
                    database.execSQL("DROP TABLE IF EXISTS transmission");
                    database.execSQL("DROP TABLE IF EXISTS current_apps");

                    boolean lastAppsNameColumnExists = false;
                    Cursor cLastApps = database.rawQuery("PRAGMA table_info(last_apps)", null);
                    while (cLastApps.moveToNext()) {
                        if (cLastApps.getString(cLastApps.getColumnIndexOrThrow("name")).equals("app_name")) {
                            lastAppsNameColumnExists = true;
                        }
                    }
                    cLastApps.close();
                    if (!lastAppsNameColumnExists)
                        database.execSQL("ALTER TABLE last_apps ADD COLUMN app_name text");

                    boolean changedAppsNameColumnsExists = false;
                    boolean changedAppsAddedColumnsExists = false;
                    Cursor cChangedApps = database.rawQuery("PRAGMA table_info(changed_apps)", null);
                    while (cChangedApps.moveToNext()) {
                        String fieldName = cChangedApps.getString(cChangedApps.getColumnIndexOrThrow("name"));
                        if (fieldName.equals("added_name")) {
                            changedAppsAddedColumnsExists = true;
                        }
                        if (fieldName.equals("removed_name")) {
                            changedAppsNameColumnsExists = true;
                        }
                    }
                    cChangedApps.close();
                    if (!changedAppsAddedColumnsExists)
                        database.execSQL("ALTER TABLE changed_apps ADD COLUMN added_name text");
                    if (!changedAppsNameColumnsExists)
                        database.execSQL("ALTER TABLE changed_apps ADD COLUMN removed_name text");

                    // The DEFAULT 0 is required, because SQLite only adds a NOT NULL column when
                    // it has a non-null default.
                    boolean measureAirplaneColumnExists = false;
                    Cursor cMeasure = database.rawQuery("PRAGMA table_info(measure)", null);
                    while (cMeasure.moveToNext()) {
                        if (cMeasure.getString(cMeasure.getColumnIndexOrThrow("name")).equals("airplane")) {
                            measureAirplaneColumnExists = true;
                        }
                    }
                    cMeasure.close();
                    if (!measureAirplaneColumnExists)
                        database.execSQL("ALTER TABLE measure ADD COLUMN airplane INTEGER NOT NULL  DEFAULT 0");

                    // IF NOT EXISTS makes these create only missing tables; existing ones keep
                    // their columns, which is why the ALTER steps above are needed.
                    database.execSQL(MEASURE_TABLE_CREATE);
                    database.execSQL(LAST_APPS_TABLE_CREATE);
                    database.execSQL(CHANGED_APPS_TABLE_CREATE);
                    database.execSQL(SERVICES_TABLE_CREATE);
                    database.execSQL(SERVICES_EXCLUSION_TABLE_CREATE);

                    // Dropping first makes the rebuilt views use the current SQL; CREATE VIEW IF
                    // NOT EXISTS alone would keep an old definition.
                    database.execSQL("DROP VIEW IF EXISTS measure_view");
                    database.execSQL("DROP VIEW IF EXISTS cpu_view");
                    database.execSQL("DROP VIEW IF EXISTS battery_view");
                    database.execSQL("DROP VIEW IF EXISTS counters_view");
                    database.execSQL(MEASURE_VIEW_CREATE);
                    database.execSQL(CPU_VIEW_CREATE);
                    database.execSQL(BATTERY_VIEW_CREATE);
                    database.execSQL(COUNTERS_VIEW_CREATE);

                    // split the old ';'-joined app list into one row per app
                    Cursor cLastAppsData = database.rawQuery("SELECT * FROM last_apps", null);
                    // Runs only when last_apps holds exactly one row. A row with id_measure 5 and
                    // app 'a;b;c' becomes INSERT ... SELECT 5 AS id_measure,'a' AS app UNION
                    // SELECT 5,'a' UNION SELECT 5,'b' UNION SELECT 5,'c'. UNION drops the repeated
                    // 'a', leaving three rows, and would also merge repeated app names.
                    if (cLastAppsData.getCount() == 1) {
                        if (cLastAppsData.moveToFirst()) {
                            String appsStr = cLastAppsData.getString(cLastAppsData.getColumnIndexOrThrow("app"));
                            long idMeasure = cLastAppsData.getLong(cLastAppsData.getColumnIndexOrThrow("id_measure"));
                            // split drops trailing empty strings, so a value made only of ';'
                            // gives an empty array and nothing is inserted.
                            String[] appsArray = appsStr.split(";");
                            // AUTOINCREMENT ids start at 1, so this clears the original row before
                            // the split rows go in.
                            database.execSQL("DELETE FROM last_apps WHERE id > 0");
                            if (appsArray.length > 0) {
                                String lastAppsInsertQuery = "INSERT INTO last_apps(id_measure,app) ";
                                // Doubling single quotes keeps each app string a single SQL
                                // literal.
                                lastAppsInsertQuery += " SELECT " + idMeasure + " AS id_measure,'" + appsArray[0].replace("'", "''") + "' AS app";
                                for (int i = 0; i < appsArray.length; i++) {
                                    lastAppsInsertQuery += " UNION SELECT " + idMeasure + ",'" + appsArray[i].replace("'", "''") + "'";
                                }
                                database.execSQL(lastAppsInsertQuery);
                            }
                        }
                    }
                    cLastAppsData.close();
                }
                // Renaming frees the names, so createTableIfNotExists builds the OrmLite-mapped
                // tables rather than finding the old ones. The renamed *_tmp tables stay in the
                // file. Apps may already exist when coming from version 87.
                if (oldVersion < 88) {
                    database.execSQL("ALTER TABLE services RENAME TO services_tmp");
                    database.execSQL("ALTER TABLE services_exclusions RENAME TO services_exclusions_tmp");
                    database.execSQL("ALTER TABLE measure RENAME TO measure_tmp");

                    TableUtils.createTableIfNotExists(connectionSource, Services.class);
                    TableUtils.createTableIfNotExists(connectionSource, ServicesExclusions.class);
                    TableUtils.createTableIfNotExists(connectionSource, Measure.class);
                    TableUtils.createTableIfNotExists(connectionSource, Apps.class);

                    // Prefs.db, opened by DatabasePrefsHelper, is a separate file and is not
                    // touched by this.
                    database.execSQL("DROP TABLE IF EXISTS prefs");
                    database.execSQL("DROP TABLE IF EXISTS last_apps");
                }


                database.setTransactionSuccessful();
            } catch (Exception e) {
                // Every exception stops here, so the open helper sees no error; this flag is what
                // records the failure.
                upgradeSucceeded = false;
                logger.error(">", e);
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        } catch (android.database.SQLException e){
            // Covers failures of beginTransaction or endTransaction themselves; this path leaves
            // upgradeSucceeded unchanged.
            Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
            logger.error(">", e);
            e.printStackTrace();
        }
    }
}
