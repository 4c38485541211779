/*
 * Holds the raw SQL for the pre-OrmLite schema of BStats.db and the names of its tables, columns
 * and views. The CREATE TABLE strings are run by the below-87 upgrade step in DatabaseHelper, and
 * the four view strings by both onCreate and that step. measure_view adds day (ymd) and hour
 * (ymdh) keys to each measure row, turning the millisecond date into local time and skipping rows
 * whose cpu is 0 or -1. cpu_view groups that view by hour to give the count, minimum, maximum and
 * sum of cpu. The nested classes supply the column keys that code and the view SQL share.
 */
package com.tellaro.datalayer;

public class OldDatabaseConstants {
    /**
     * Lists the same columns the upgrade ensures, airplane included; with IF NOT EXISTS it only
     * creates the table where none exists.
     */
    public static final String MEASURE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS measure (id integer primary key autoincrement, status integer not null," +
                    "battery integer not null,app_number integer not null,date integer not null,cpu float not null, charging integer not null, airplane integer not null);";
    public static final String LAST_APPS_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS last_apps (id integer primary key autoincrement, id_measure integer not null," +
                    "app text not null,app_name text not null);";
    /**
     * TEMP makes the table exist only in the connection that creates it, and SQLite drops it when
     * that connection closes.
     */
    public static final String CURRENT_APPS_TABLE_CREATE =
            "CREATE TEMP TABLE IF NOT EXISTS current_apps (id integer primary key autoincrement, date integer not null," +
                    "app text not null,app_name text not null);";
    /**
     * Unlike the other tables, every column after id_measure may hold NULL.
     */
    public static final String CHANGED_APPS_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS changed_apps (id integer primary key autoincrement, id_measure integer not null," +
                    "added text," +
                    "removed text," +
                    "added_name text," +
                    "removed_name text );";
    public static final String SERVICES_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS services (id integer primary key autoincrement, date integer not null," +
                    "name text not null,stackindex integer not null,runningtotal integer not null);";
    public static final String SERVICES_EXCLUSION_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS services_exclusions (id integer primary key autoincrement, date integer not null," +
                    "pkg_name text not null);";
    // defines measure_view
    public static final String MEASURE_VIEW_CREATE = "CREATE VIEW IF NOT EXISTS measure_view AS " +
            "SELECT *,strftime('%Y-%m-%d',datetime(date/1000, 'unixepoch', 'localtime')) ymd" +
            ",strftime('%Y-%m-%d:%H',datetime(date/1000, 'unixepoch', 'localtime')) ymdh " +
            "FROM " + MeasureMetaData.MEASURE_TABLE +
            " WHERE cpu <> -1 AND cpu <> 0";
    // defines cpu_view
    public static final String CPU_VIEW_CREATE = "CREATE VIEW IF NOT EXISTS cpu_view AS " +
            "SELECT *," +
            "count(cpu) as num_cpu," +
            "min(cpu) as min_cpu," +
            "max(cpu) as max_cpu," +
            "sum(cpu) as sum_cpu " +
            "FROM measure_view GROUP BY ymdh";
    /**
     * Groups all measure rows, whatever their cpu, by local date and hour. group_charging is 1
     * when the hour's charging values sum above zero, so with 0/1 flags a single charging row is
     * enough; group_airplane works the same way. min and max battery give the hour's range, e.g.
     * readings 80, 76 and 71 give 71, 80 and a difference of 9. The * columns come from one row of
     * each group.
     */
    public static final String BATTERY_VIEW_CREATE = "CREATE VIEW IF NOT EXISTS " + BatteryView.BATTERY_VIEW +
            " AS " +
            "SELECT *," +
            "( 0 < (SUM(charging))) AS " + BatteryView.BATTERY_VIEW_GROUP_CHARGING + "," +
            "( 0 < (SUM(airplane))) AS " + BatteryView.BATTERY_VIEW_GROUP_AIRPLANE + "," +
            "strftime('%Y-%m-%d:%H',datetime(date/1000, 'unixepoch', 'localtime')) AS " + BatteryView.BATTERY_VIEW_YMDH_KEY + "," +
            "strftime('%Y-%m-%d',datetime(date/1000, 'unixepoch', 'localtime')) AS " + BatteryView.BATTERY_VIEW_YMD_KEY + "," +
            "min(" + MeasureMetaData.MEASURE_BATTERY_KEY + ") AS " + BatteryView.BATTERY_VIEW_MIN_BATTERY + "," +
            "max(" + MeasureMetaData.MEASURE_BATTERY_KEY + ") AS " + BatteryView.BATTERY_VIEW_MAX_BATTERY + "," +
            "max(" + MeasureMetaData.MEASURE_BATTERY_KEY + ") - min(" + MeasureMetaData.MEASURE_BATTERY_KEY + ")" +
            BatteryView.BATTERY_VIEW_MAXMIN_DIFF_BATTERY +
            " FROM " + MeasureMetaData.MEASURE_TABLE + " GROUP BY strftime('%Y-%m-%d:%H',datetime(date/1000, 'unixepoch', 'localtime'))";//sqlite specific
    /**
     * Returns one row over the whole measure table: its row count, the id of the earliest-dated
     * row, the row count of apps, and the span between first and last date. date_diff_utc formats
     * that span in seconds as a local-time timestamp after the epoch. days_interval divides the
     * span as integers with a floor of 1: 302400000 ms is 302400 s, giving 3, and any span under
     * 86400 s gives 1. On an empty measure table the count is 0 and the date-based columns are
     * NULL.
     */
    public static final String COUNTERS_VIEW_CREATE = "CREATE VIEW IF NOT EXISTS " + CountersView.COUNTERS_VIEW + " AS " +
            "SELECT COUNT(" + MeasureMetaData.ID + ") AS " + CountersView.COUNTERS_VIEW_M_REC_NUMBER_KEY + "," +
            "(SELECT id FROM " + MeasureMetaData.MEASURE_TABLE + " WHERE date=(SELECT MIN(" + MeasureMetaData.MEASURE_DATE_KEY + ") FROM " + MeasureMetaData.MEASURE_TABLE + ")) AS " + CountersView.COUNTERS_VIEW_OLDEST_M_ID_KEY + "," +
            "(SELECT COUNT(*) FROM apps) AS " + CountersView.COUNTERS_VIEW_CA_REC_NUMBER_KEY + "," +
            "datetime((max(" + MeasureMetaData.MEASURE_DATE_KEY + ") - min(" + MeasureMetaData.MEASURE_DATE_KEY + "))/1000, 'unixepoch', 'localtime') AS " + CountersView.COUNTERS_VIEW_DATE_DIFF_UTC_KEY + "," +
            "(case when ((max(" + MeasureMetaData.MEASURE_DATE_KEY + ") - min(" + MeasureMetaData.MEASURE_DATE_KEY + "))/1000) < (60*60*24) THEN 1 ELSE (max(" + MeasureMetaData.MEASURE_DATE_KEY + ") - min(" + MeasureMetaData.MEASURE_DATE_KEY + "))/1000 / (60*60*24) END)" + CountersView.COUNTERS_VIEW_DAYS_INTERVAL_KEY +
            " FROM " + MeasureMetaData.MEASURE_TABLE;

    /**
     * Column keys of measure; the table-name constant is package-private, while the column keys
     * are public.
     */
    public static class MeasureMetaData {
        static final String MEASURE_TABLE = "measure";
        public static final String ID = "id";
        public static final String MEASURE_STATUS_KEY = "status";
        public static final String MEASURE_BATTERY_KEY = "battery";
        public static final String MEASURE_APP_NUMBER_KEY = "app_number";
        public static final String MEASURE_DATE_KEY = "date";
        public static final String MEASURE_CPU_KEY = "cpu";
        public static final String MEASURE_CHARGING_KEY = "charging";
        public static final String MEASURE_AIRPLANE_KEY = "airplane";
    }

    /**
     * Column keys of last_apps, whose app column the below-87 upgrade splits into one row per app.
     */
    public static class LastAppsMetaData {
        static final String LAST_APPS_TABLE = "last_apps";

        public static final String ID = "id";
        public static final String LAST_APPS_ID_MEASURE_KEY = "id_measure";
        public static final String LAST_APPS_APP_KEY = "app";
        public static final String LAST_APPS_APP_NAME_KEY = "app_name";
    }

    public static class CurrentAppsMetaData {
        static final String CURRENT_APPS_TABLE = "current_apps";

        public static final String ID = "id";
        public static final String CURRENT_APPS_DATE_KEY = "date";
        public static final String CURRENT_APPS_APP_KEY = "app";
        public static final String CURRENT_APPS_APP_NAME_KEY = "app_name";
    }

    public static class ChangedAppsMetaData {
        static final String CHANGED_APPS_TABLE = "changed_apps";

        public static final String ID = "id";
        public static final String CHANGED_APPS_ID_MEASURE_KEY = "id_measure";
        public static final String CHANGED_APPS_ADDED_KEY = "added";
        public static final String CHANGED_APPS_REMOVED_KEY = "removed";
        public static final String CHANGED_APPS_ADDED_NAME_KEY = "added_name";
        public static final String CHANGED_APPS_REMOVED_NAME_KEY = "removed_name";
    }

    public static class ServicesMetaData {
        static final String SERVICES_TABLE = "services";

        public static final String ID = "id";
        public static final String SERVICE_DATE_KEY = "date";
        public static final String SERVICE_NAME_KEY = "name";
        public static final String SERVICE_STACK_INDEX_KEY = "stackindex";
        public static final String SERVICE_TOTAL_RUNNING_KEY = "runningtotal";
    }

    public static class ServicesExclusionsMetaData {
        static final String SERVICES_EXCLUSIONS_TABLE = "services_exclusions";

        public static final String ID = "id";
        public static final String SERVICES_EXCLUSION_DATE_KEY = "date";
        public static final String SERVICES_EXCLUSION_PACKAGE_NAME_KEY = "pkg_name";
    }

    /**
     * Keys of measure_view: it inherits the measure column keys, since the view selects every
     * measure column, and adds ymd and ymdh, formatted as year-month-day and year-month-day:hour.
     */
    public static class MeasureView extends MeasureMetaData {
        static final String MEASURE_VIEW = "measure_view";
        public static final String MEASURE_VIEW_YMDH_KEY = "ymdh";
        public static final String MEASURE_VIEW_YMD_KEY = "ymd";
    }

    /**
     * Keys of cpu_view. It extends the measure_view keys because it selects * from that view. The
     * aggregates are per ymdh hour, and the * columns come from one row of each group, as SQLite
     * allows for bare columns.
     */
    public static class CpuView extends MeasureView {
        static final String CPU_VIEW = "cpu_view";
        public static final String CPU_VIEW_CPU_MEASUREMENTS_NUMBER_KEY = "num_cpu";
        public static final String CPU_VIEW_MIN_CPU_KEY = "min_cpu";
        public static final String CPU_VIEW_MAX_CPU_KEY = "max_cpu";
        public static final String CPU_VIEW_SUM_CPU_KEY = "sum_cpu";
    }

    /**
     * Keys of battery_view. ymd and ymdh share their names and formats with MeasureView but are
     * computed inside battery_view from all measure rows.
     */
    public static class BatteryView extends MeasureMetaData {
        static final String BATTERY_VIEW = "battery_view";
        public static final String BATTERY_VIEW_YMDH_KEY = "ymdh";
        public static final String BATTERY_VIEW_YMD_KEY = "ymd";
        public static final String BATTERY_VIEW_GROUP_CHARGING = "group_charging";
        public static final String BATTERY_VIEW_GROUP_AIRPLANE = "group_airplane";
        public static final String BATTERY_VIEW_MIN_BATTERY = "min_battery";
        public static final String BATTERY_VIEW_MAX_BATTERY = "max_battery";
        public static final String BATTERY_VIEW_MAXMIN_DIFF_BATTERY = "maxmin_diff_battery";
    }

    /**
     * Keys of counters_view. Unlike the other view classes it does not extend MeasureMetaData,
     * since the view returns only aggregates.
     */
    public static class CountersView {
        static final String COUNTERS_VIEW = "counters_view";
        public static final String COUNTERS_VIEW_M_REC_NUMBER_KEY = "m_rec_num";
        public static final String COUNTERS_VIEW_OLDEST_M_ID_KEY = "oldest_m_id";
        public static final String COUNTERS_VIEW_CA_REC_NUMBER_KEY = "ca_rec_num";
        public static final String COUNTERS_VIEW_DATE_DIFF_UTC_KEY = "date_diff_utc";
        public static final String COUNTERS_VIEW_DAYS_INTERVAL_KEY = "days_interval";
    }
}
