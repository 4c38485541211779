/*
 * Provides one shared access point to the app's SQLite database, holding a single DatabaseHelper
 * and exposing four ORMLite entity tables (apps, measure, services, services exclusions) through
 * add, update, delete, query and count methods. init must run with a Context before getInstance
 * returns anything but null, and every method then reaches the database through the one helper,
 * which closeAndReopenDatabase replaces. DAO-based methods log and swallow SQLException and return
 * null, an empty list, zero or -1, while raw-SQL methods use the writable SQLiteDatabase directly
 * and let its exceptions reach the caller. populateOrmliteTables moves rows from legacy "_tmp"
 * tables and changed_apps into the ORMLite tables and then vacuums.
 */
package com.tellaro.datalayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.datalayer.table.Services;
import com.tellaro.datalayer.table.ServicesExclusions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseManager {

	/**
	 * The one helper every method reaches through getHelper; only closeAndReopenDatabase replaces
	 * it, so later calls use the new connection.
	 */
	private DatabaseHelper helper;

	/**
	 * Set by the first init call and never cleared here.
	 */
	private static DatabaseManager instance;

	/**
	 * TAG labels the Log.d output of raw queries, while logger receives every swallowed
	 * SQLException.
	 */
	private static final String TAG = DatabaseManager.class.getName();
	private static final Logger logger = LoggerFactory.getLogger(DatabaseManager.class);

	private DatabaseManager(Context context) {
		helper = new DatabaseHelper(context);
	}

	private DatabaseHelper getHelper() {
		return helper;
	}

	/**
	 * Returns null until init has run at least once.
	 */
	public static DatabaseManager getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the manager; later calls are ignored, so the helper keeps the
	 * Context passed first.
	 */
	public static void init(Context ctx) {
		if (instance == null) {
			instance = new DatabaseManager(ctx);
		}
	}

	/**
	 * A failed insert is logged and swallowed, so the caller gets no signal that the row was not
	 * stored; the other add methods behave the same way.
	 */
	public void addApps(Apps apps) {
		try {
			getHelper().getAppsDao().create(apps);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	public void addMeasure(Measure measure) {
		try {
			getHelper().getMeasureDao().create(measure);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	public void addServices(Services services) {
		try {
			getHelper().getServicesDao().create(services);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	public void addServicesExclusions(ServicesExclusions servicesExclusions) {
		try {
			getHelper().getServicesExclusionsDao().create(servicesExclusions);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	/**
	 * Closes the current helper before replacing it, then calls getWritableDatabase so the new
	 * database is opened now rather than on the next query.
	 */
	public void closeAndReopenDatabase(Context ctx) {
		closeDatabase();
		helper = new DatabaseHelper(ctx);
		helper.getWritableDatabase();
	}

	public void closeDatabase() {
		getHelper().close();
	}

	/**
	 * ORMLite delete removes the row whose id matches the object's id; a failure is logged and
	 * swallowed.
	 */
	public void deleteApps(Apps apps) {
		try {
			getHelper().getAppsDao().delete(apps);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	public void deleteMeasure(Measure measure) {
		try {
			getHelper().getMeasureDao().delete(measure);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row that shares the smallest date, not just one; e.g. with dates 100, 100 and
	 * 200, both rows at 100 go. On an empty table MIN yields NULL, date = NULL matches nothing,
	 * and nothing is deleted.
	 */
	public void deleteOldestServices() {
		getHelper()
				.getWritableDatabase()
				.execSQL(
						"DELETE FROM services WHERE date = (SELECT MIN(date) FROM services)");
	}

	/**
	 * A null where clause deletes every row of services but keeps the table.
	 */
	public void deleteServices() {
		getHelper().getWritableDatabase().delete("services", null, null);
	}

	public void deleteServices(Services services) {
		try {
			getHelper().getServicesDao().delete(services);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	/**
	 * The package name is bound as an argument, and every exclusion row for that package is
	 * removed; when none match, the table is unchanged.
	 */
	public void deleteServicesExclusion(String packageName) {
		final String sqlString = "DELETE FROM services_exclusions WHERE pkg_name=?";
		getHelper().getWritableDatabase().execSQL(sqlString,
				new Object[] { packageName });
	}

	public void deleteServicesExclusions(ServicesExclusions servicesExclusions) {
		try {
			getHelper().getServicesExclusionsDao().delete(servicesExclusions);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	/**
	 * Each statement runs on its own with no surrounding transaction, so an exception partway
	 * leaves the earlier drops and creates in place. Every table is dropped first and the apps
	 * table emptied, so all stored rows are lost.
	 */
	public void dropAndCreateAllTables() {
		getHelper().getWritableDatabase().execSQL(
				"DROP TABLE IF EXISTS measure");
		getHelper().getWritableDatabase().execSQL(
				"DROP TABLE IF EXISTS last_apps");
		getHelper().getWritableDatabase().execSQL(
				"DROP TABLE IF EXISTS current_apps");
		getHelper().getWritableDatabase().execSQL(
				"DROP TABLE IF EXISTS changed_apps");
		getHelper().getWritableDatabase().execSQL(
				"DROP TABLE IF EXISTS services");
		getHelper()
				.getWritableDatabase()
				.execSQL("DROP TABLE IF EXISTS services_exclusions");
		// apps is emptied rather than dropped and is not recreated below, so its table definition
		// stays while its rows go.
		getHelper().getWritableDatabase().execSQL("DELETE FROM apps");
		getHelper()
				.getWritableDatabase()
				.execSQL(
						"CREATE TABLE IF NOT EXISTS measure (id integer primary key autoincrement, status integer not null,"
								+ "battery integer not null,app_number integer not null,date integer not null,cpu float not null, charging integer not null, airplane integer not null);");
		getHelper()
				.getWritableDatabase()
				.execSQL(
						"CREATE TABLE IF NOT EXISTS last_apps (id integer primary key autoincrement, id_measure integer not null,"
								+ "app text not null,app_name text not null);");
		// TEMP places current_apps in the connection's temporary schema, so it vanishes when this
		// connection closes, unlike the other tables.
		getHelper()
				.getWritableDatabase()
				.execSQL(
						"CREATE TEMP TABLE IF NOT EXISTS current_apps (id integer primary key autoincrement, date integer not null,"
								+ "app text not null,app_name text not null);");
		getHelper()
				.getWritableDatabase()
				.execSQL(
						"CREATE TABLE IF NOT EXISTS changed_apps (id integer primary key autoincrement, id_measure integer not null,"
								+ "added text,removed text,added_name text,removed_name text );");
		// These columns (date, name, stackindex) are the ones deleteOldestServices,
		// getDisctinctServices and getServiceSumStackIndexFromName query through raw SQL.
		getHelper().getWritableDatabase().execSQL(
				"CREATE TABLE IF NOT EXISTS services ("
						+ "id integer primary key autoincrement, "
						+ "date integer not null,"
						+ "name text not null,"
						+ "stackindex "
						+ "integer not null,"
						+ "runningtotal integer not null);");

		getHelper().getWritableDatabase().execSQL(
				"CREATE TABLE IF NOT EXISTS services_exclusions ("
						+ "id integer primary key autoincrement, "
						+ "date integer not null,"
						+ "pkg_name text not null);");
	}

	/**
	 * Runs the statement without argument binding; an SQL error surfaces as Android's runtime
	 * SQLException rather than being logged here.
	 */
	public void execSQL(String sql) {
		getHelper().getWritableDatabase().execSQL(sql);
	}

	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<Apps> getAllApps() {
		List<Apps> apps = null;
		try {
			apps = getHelper().getAppsDao().queryForAll();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * ORMLite assembles the clauses in SQL order, so grouping happens before ordering whatever the
	 * builder call order. between is inclusive at both ends. Grouping by date leaves one row per
	 * distinct date; e.g. rows at 10, 10 and 20 give two rows, and SQLite does not say which of
	 * the rows at 10 supplies the other columns.
	 */
	public List<Apps> getAllAppsFromDateToDateGroupByDateOrderByDate(
			DateTime minimumDate, DateTime maximumDate, boolean ascending) {
		// Starts empty, so a failed query returns an empty list instead of null.
		List<Apps> apps = new ArrayList<Apps>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.orderBy("date", ascending);
			apps_qb.where().between("date", minimumDate, maximumDate);
			apps_qb.groupBy("date");
			apps = apps_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return apps;
	}

	public List<Apps> getAllAppsFromDateToDateOrderByDate(DateTime minimumDate,
			DateTime maximumDate, boolean ascending) {
		List<Apps> apps = new ArrayList<Apps>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.orderBy("date", ascending);
			apps_qb.where().between("date", minimumDate, maximumDate);
			apps = apps_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * Matches only rows whose date equals this exact instant, not every row within its day;
	 * getMeasuresOfDayOrderByDate is the one that computes day bounds.
	 */
	public List<Apps> getAllAppsOfDayOrderByDate(DateTime date,
			boolean ascending) {
		List<Apps> apps = new ArrayList<Apps>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.orderBy("date", ascending);
			apps_qb.where().eq("date", date);
			apps = apps_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return apps;

	}

	/**
	 * All rows sorted by date; null on failure.
	 */
	public List<Apps> getAllAppsOrderByDate(boolean ascending) {
		List<Apps> apps = null;
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.orderBy("date", ascending);
			apps = apps_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * Every measure row, or null on failure.
	 */
	public List<Measure> getAllMeasure() {
		List<Measure> measures = null;
		try {
			measures = getHelper().getMeasureDao().queryForAll();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return measures;
	}

	public List<Services> getAllServices() {
		List<Services> services = null;
		try {
			services = getHelper().getServicesDao().queryForAll();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return services;
	}

	public List<ServicesExclusions> getAllServicesExclusions() {
		List<ServicesExclusions> servicesExclusions = null;
		try {
			servicesExclusions = getHelper().getServicesExclusionsDao().queryForAll();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return servicesExclusions;
	}

	/**
	 * countOf returns a long, and the cast keeps only its low 32 bits; failure leaves 0.
	 */
	public int getAppsCount() {
		long count = 0;
		try {
			count = getHelper().getAppsDao().countOf();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return (int) count;
	}

	/**
	 * Skips rows with a null appName and keeps the first remaining match; no order is set, so
	 * which matching row is returned is up to SQLite. Returns null when nothing matches or the
	 * query fails.
	 */
	public Apps getAppsFromPackageName(String packageName) {
		Apps app = null;
		try {
			QueryBuilder<Apps, Integer> apps_qb = null;
			apps_qb = getHelper().getAppsDao().queryBuilder();
			apps_qb.where().eq("packageName", packageName).and()
					.isNotNull("appName");
			apps_qb.limit(Long.parseLong("1"));
			List<Apps> apps = null;
			apps = apps_qb.query();
			if (apps.size() > 0) {
				app = apps.get(0);
			}
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return app;

	}

	/**
	 * queryForId gives null when no row has that id; a failure also yields null.
	 */
	public Apps getAppsWithId(int apps_id) {
		Apps apps = null;
		try {
			apps = getHelper().getAppsDao().queryForId(apps_id);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return apps;
	}

	public Map<String, Double> getBatteryHourUsage(long startTime, long endTime,
			boolean addTime) {
		Map<String, Double> batteryHourUsage = new LinkedHashMap<String, Double>();
		return batteryHourUsage;
	}

	/**
	 * The LEFT OUTER JOIN keeps every battery_view row even when cpu_view has no row with the same
	 * ymdh, leaving the cpu aggregates NULL. Rows with cpu of -1 are dropped. inclusiveInterval
	 * picks >= or >; e.g. with date 1000, a row at 1000 is kept only when inclusive. The caller
	 * owns the returned cursor and must close it.
	 */
	public Cursor getCpuAndBatteryFromDate(long date, boolean inclusiveInterval) {

		String batteryTableName = "battery_view";
		String cpuTableName = "cpu_view";
		String joinClause = " LEFT OUTER JOIN ";
		String onClause = "[" + batteryTableName + "].[ymdh]" + " = "
				+ "[" + cpuTableName + "].[ymdh]";
		String selectClause = "SELECT ["
				+ batteryTableName
				+ "].*,num_cpu,min_cpu,max_cpu,sum_cpu FROM "
				+ batteryTableName + joinClause + cpuTableName + " ON "
				+ onClause;

		selectClause += " WHERE [" + batteryTableName + "].[cpu] <> -1 AND ["
				+ batteryTableName + "].[date]"
				+ (inclusiveInterval ? " >= " : " > ") + date;
		return getHelper().getWritableDatabase()
				.rawQuery(selectClause, null);
	}

	/**
	 * The lower bound follows inclusiveInterval, but the upper bound is always exclusive; e.g.
	 * from 1000 to 2000 inclusive keeps dates 1000 through 1999. The caller must close the cursor.
	 */
	public Cursor getCpuAndBatteryFromDateToDate(long dateFrom, long dateTo,
			boolean inclusiveInterval) {

		String batteryTableName = "battery_view";
		String cpuTableName = "cpu_view";
		String joinClause = " LEFT OUTER JOIN ";
		String onClause = "[" + batteryTableName + "].[ymdh]" + " = "
				+ "[" + cpuTableName + "].[ymdh]";
		String selectClause = "SELECT ["
				+ batteryTableName
				+ "].*,num_cpu,min_cpu,max_cpu,sum_cpu FROM "
				+ batteryTableName + joinClause + cpuTableName + " ON "
				+ onClause;

		selectClause += " WHERE [" + batteryTableName + "].[cpu] <> -1 AND ["
				+ batteryTableName + "].[date]"
				+ (inclusiveInterval ? " >= " : " > ") + dateFrom + " AND ["
				+ batteryTableName + "].[" + "date" + "] < "
				+ dateTo;
		return getHelper().getWritableDatabase()
				.rawQuery(selectClause, null);
	}

	/**
	 * Both bounds are exclusive. Each cursor row holds the row count in column 0 and the service
	 * name in column 1, with the most frequent names first; the caller closes the cursor.
	 */
	public Cursor getDisctinctServices(long minimumDate, long maximumDate) {
		final String queryString = "SELECT COUNT(name), name FROM services WHERE date > "
				+ minimumDate
				+ " AND date < "
				+ maximumDate
				+ " GROUP BY name ORDER BY COUNT(name) DESC";
		Log.d(TAG, queryString);
		return getHelper().getWritableDatabase().rawQuery(queryString, null);
	}

	/**
	 * Ascending order with a limit of 1 selects the earliest measure; -1 means the table is empty
	 * or the query failed, so callers must treat -1 as no data.
	 */
	public long getFirstDateMeasure() {
		Measure measure = null;
		try {
			QueryBuilder<Measure, Integer> measure_qb = getHelper().getMeasureDao()
					.queryBuilder();
			measure_qb.orderBy("date", true);
			measure_qb.limit(Long.parseLong("1"));
			List<Measure> measures = null;
			measures = measure_qb.query();

			if (measures.size() > 0) {
				measure = measures.get(0);
			}
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return measure != null ? measure.getDate().getMillis() : -1;
	}

	/**
	 * Same as getFirstDateMeasure for services: earliest date in milliseconds, or -1 when there
	 * are no rows or on failure.
	 */
	public long getFirstDateService() {

		Services service = null;
		try {
			QueryBuilder<Services, Integer> services_qb = getHelper()
					.getServicesDao().queryBuilder();
			services_qb.orderBy("date", true);
			services_qb.limit(Long.parseLong("1"));
			List<Services> services = null;
			services = services_qb.query();

			if (services.size() > 0) {
				service = services.get(0);
			}
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return service != null ? service.getDate().getMillis() : -1;
	}

	/**
	 * Package names of rows with status ADDED stamped at exactly this instant, in no set order; an
	 * empty list on failure.
	 */
	public ArrayList<String> getInstalledAppsArrayList(DateTime date) {
		ArrayList<String> installed = new ArrayList<String>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.where().eq("date", date).and()
					.eq("status", Apps.AppStatus.ADDED);
			List<Apps> apps = apps_qb.query();
			for (Apps app : apps) {
				installed.add(app.getPackageName());
			}

		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return installed;
	}

	/**
	 * Same as the single-date version, but over an inclusive date range.
	 */
	public ArrayList<String> getInstalledAppsArrayList(DateTime minimumDate,
			DateTime maximumDate) {
		ArrayList<String> installed = new ArrayList<String>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.where().between("date", minimumDate, maximumDate)
					.and().eq("status", Apps.AppStatus.ADDED);
			List<Apps> apps = apps_qb.query();
			for (Apps app : apps) {
				installed.add(app.getPackageName());
			}

		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return installed;
	}

	/**
	 * Collects appName instead of the package name, so an entry is null wherever a row was stored
	 * without a name.
	 */
	public ArrayList<String> getInstalledAppsNameArrayList(DateTime date) {
		ArrayList<String> installed = new ArrayList<String>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper()
					.getAppsDao().queryBuilder();
			apps_qb.where().eq("date", date).and()
					.eq("status", Apps.AppStatus.ADDED);
			List<Apps> apps = apps_qb.query();
			for (Apps app : apps) {
				installed.add(app.getAppName());
			}

		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return installed;
	}

	public ArrayList<String> getInstalledAppsNameArrayList(
			DateTime minimumDate, DateTime maximumDate) {
		ArrayList<String> installed = new ArrayList<String>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.where().between("date", minimumDate, maximumDate)
					.and().eq("status", Apps.AppStatus.ADDED);
			List<Apps> apps = apps_qb.query();
			for (Apps app : apps) {
				installed.add(app.getAppName());
			}

		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return installed;
	}

	/**
	 * Descending order with a limit of 1 selects the latest measure; -1 when the table is empty or
	 * on failure.
	 */
	public long getLastDateMeasure() {
		Measure measure = null;
		try {
			QueryBuilder<Measure, Integer> measure_qb = getHelper().getMeasureDao()
					.queryBuilder();
			measure_qb.orderBy("date", false);
			measure_qb.limit(Long.parseLong("1"));
			List<Measure> measures = null;
			measures = measure_qb.query();

			if (measures.size() > 0) {
				measure = measures.get(0);
			}
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return measure != null ? measure.getDate().getMillis() : -1;
	}

	public long getLastDateService() {
		Services service = null;
		try {
			QueryBuilder<Services, Integer> services_qb = getHelper()
					.getServicesDao().queryBuilder();
			services_qb.orderBy("date", false);
			services_qb.limit(Long.parseLong("1"));
			List<Services> services = null;
			services = services_qb.query();

			if (services.size() > 0) {
				service = services.get(0);
			}
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return service != null ? service.getDate().getMillis() : -1;

	}

	/**
	 * Same long-to-int narrowing as getAppsCount; 0 on failure.
	 */
	public int getMeasureCount() {
		long count = 0;
		try {
			count = getHelper().getMeasureDao().countOf();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return (int) count;
	}

	/**
	 * null when no measure has that id or the query fails.
	 */
	public Measure getMeasureWithId(int measure_id) {
		Measure measure = null;
		try {
			measure = getHelper().getMeasureDao().queryForId(measure_id);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return measure;
	}

	/**
	 * Only rows with airplane set to true, within the inclusive range; null on failure.
	 */
	public List<Measure> getMeasuresAirplaneFromDateToDateOrderByDate(
			DateTime minimumDate, DateTime maximumDate, boolean ascending) {
		List<Measure> measures = null;
		try {
			QueryBuilder<Measure, Integer> measure_qb = getHelper()
					.getMeasureDao().queryBuilder();
			measure_qb.orderBy("date", ascending);
			measure_qb.where().between("date", minimumDate,
					maximumDate)
					.and().eq("airplane", true);
			measures = measure_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return measures;
	}

	/**
	 * Only rows with charging set to true, within the inclusive range; null on failure.
	 */
	public List<Measure> getMeasuresChargingFromDateToDateOrderByDate(
			DateTime minimumDate, DateTime maximumDate, boolean ascending) {
		List<Measure> measures = null;
		try {
			QueryBuilder<Measure, Integer> measure_qb = getHelper()
					.getMeasureDao().queryBuilder();
			measure_qb.orderBy("date", ascending);
			measure_qb.where()
					.between("date", minimumDate, maximumDate)
					.and().eq("charging", true);
			measures = measure_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return measures;
	}

	/**
	 * No orderBy is set, so rows come back in whatever order SQLite returns; null on failure.
	 */
	public List<Measure> getMeasuresFromDateToDate(DateTime minimumDate,
			DateTime maximumDate) {

		List<Measure> measures = null;
		try {
			QueryBuilder<Measure, Integer> measure_qb = getHelper()
					.getMeasureDao().queryBuilder();
			measure_qb.where().between("date", minimumDate,
					maximumDate);
			measures = measure_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return measures;
	}

	public List<Measure> getMeasuresFromDateToDateOrderByDate(
			DateTime minimumDate, DateTime maximumDate, boolean ascending) {
		List<Measure> measures = null;
		try {
			QueryBuilder<Measure, Integer> measure_qb = getHelper()
					.getMeasureDao().queryBuilder();
			measure_qb.orderBy("date", ascending);
			measure_qb.where().between("date", minimumDate,
					maximumDate);

			measures = measure_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return measures;
	}

	/**
	 * Day bounds come from withTimeAtStartOfDay in the DateTime's own zone, and plusDays(1) gives
	 * the next midnight; e.g. 14:30 yields 00:00 to next 00:00. Because between is inclusive, a
	 * measure stamped exactly at the next midnight also belongs to the following day's result.
	 */
	public List<Measure> getMeasuresOfDayOrderByDate(DateTime date,
			boolean removeAirplane, boolean ascending) {
		List<Measure> measures = null;
		DateTime dayStart = date.withTimeAtStartOfDay();
		DateTime dayEnd = dayStart.plusDays(1);
		try {
			QueryBuilder<Measure, Integer> measure_qb = getHelper()
					.getMeasureDao().queryBuilder();
			measure_qb.orderBy("date", ascending);
			if (removeAirplane)
				measure_qb.where()
						.between("date", dayStart, dayEnd).and()
						.eq("airplane", false);
			else
				measure_qb.where().between("date", dayStart,
						dayEnd);
			measures = measure_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return measures;
	}

	/**
	 * Truncates to the hour by zeroing millis, seconds and minutes; e.g. 14:37:12.500 gives
	 * 14:00:00.000 to 15:00:00.000, both ends inclusive.
	 */
	public List<Measure> getMeasuresOfHourOrderByDate(DateTime date,
			boolean removeAirplane, boolean ascending) {
		List<Measure> measures = null;
		DateTime hourStart = date.withMillisOfSecond(0).withSecondOfMinute(0)
				.withMinuteOfHour(0);
		DateTime hourEnd = hourStart.plusHours(1);
		try {
			QueryBuilder<Measure, Integer> measure_qb = getHelper()
					.getMeasureDao().queryBuilder();
			measure_qb.orderBy("date", ascending);
			if (removeAirplane)
				measure_qb.where()
						.between("date", hourStart, hourEnd).and()
						.eq("airplane", false);
			else
				measure_qb.where().between("date", hourStart,
						hourEnd);
			measures = measure_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return measures;
	}

	/**
	 * Package names of rows with status REMOVED at exactly this instant; an empty list on failure.
	 */
	public ArrayList<String> getRemovedAppsArrayList(DateTime date) {
		ArrayList<String> removed = new ArrayList<String>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.where().eq("date", date).and()
					.eq("status", Apps.AppStatus.REMOVED);
			List<Apps> apps = apps_qb.query();
			for (Apps app : apps) {
				removed.add(app.getPackageName());
			}

		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return removed;
	}

	/**
	 * Removed package names over an inclusive date range.
	 */
	public ArrayList<String> getRemovedAppsArrayList(DateTime minimumDate,
			DateTime maximumDate) {
		ArrayList<String> removed = new ArrayList<String>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.where().between("date", minimumDate, maximumDate)
					.and().eq("status", Apps.AppStatus.REMOVED);
			List<Apps> apps = apps_qb.query();
			for (Apps app : apps) {
				removed.add(app.getPackageName());
			}

		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return removed;
	}

	/**
	 * App names of rows removed at exactly this instant; an entry is null where a row has no name.
	 */
	public ArrayList<String> getRemovedAppsNameArrayList(DateTime date) {
		ArrayList<String> removed = new ArrayList<String>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper()
					.getAppsDao().queryBuilder();
			apps_qb.where().eq("date", date).and()
					.eq("status", Apps.AppStatus.REMOVED);
			List<Apps> apps = apps_qb.query();
			for (Apps app : apps) {
				removed.add(app.getAppName());
			}

		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return removed;
	}

	/**
	 * App names of rows removed within an inclusive date range.
	 */
	public ArrayList<String> getRemovedAppsNameArrayList(DateTime minimumDate,
			DateTime maximumDate) {
		
		ArrayList<String> removed = new ArrayList<String>();
		try {
			QueryBuilder<Apps, Integer> apps_qb = getHelper().getAppsDao()
					.queryBuilder();
			apps_qb.where().between("date", minimumDate, maximumDate)
					.and().eq("status", Apps.AppStatus.REMOVED);
			List<Apps> apps = apps_qb.query();
			for (Apps app : apps) {
				removed.add(app.getAppName());
			}

		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}

		return removed;
	}

	/**
	 * The name is bound as an argument, and the two dates, both exclusive, are concatenated in.
	 * String.valueOf turns a null name into the text "null", so it matches rows stored with that
	 * name. The sum is read as an int and widened to double on return.
	 */
	public double getServiceSumStackIndexFromName(String name,
			long minimumDate, long maximumDate) {
		Integer sum = null;

		final String queryString = "SELECT SUM(stackindex) tot FROM services WHERE name = ?"
				+ " AND date > "
				+ minimumDate
				+ " AND date < "
				+ maximumDate;
		Log.d(TAG, queryString);
		Cursor cursor = getHelper().getWritableDatabase().rawQuery(queryString,
				new String[] { String.valueOf(name) });

		// Starting at 0 means an empty cursor returns 0.0.
		sum = new Integer(0);
		if (cursor.moveToFirst()) {
			sum = cursor.getInt(cursor.getColumnIndexOrThrow("tot"));
		}
		cursor.close();
		return sum;

	}

	public int getServicesCount() {
		long count = 0;
		try {
			count = getHelper().getServicesDao().countOf();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return (int) count;
	}

	/**
	 * Treats date as epoch milliseconds: it divides by 1000, converts to local time and keeps the
	 * Y-m-d part, then counts distinct days. E.g. rows at 23:59 and at 00:01 the next local day
	 * count as 2. COUNT always returns one row, so an empty table gives 0, not -1.
	 */
	public int getServicesDbDaysInterval() {
		int days = -1;
		Cursor cursor = getHelper()
				.getWritableDatabase()
				.rawQuery(
						"SELECT COUNT(*) totaldays FROM ( SELECT DISTINCT strftime('%Y-%m-%d',datetime( date/1000, 'unixepoch', 'localtime')) FROM services)",
						null);

		// On a fresh cursor, moveToNext moves to the first row, just as moveToFirst would.
		if (cursor.moveToNext()) {
			days = cursor.getInt(cursor.getColumnIndexOrThrow("totaldays"));
		}

		cursor.close();

		return days;

	}

	public int getServicesExclusionsCount() {
		long count = 0;
		try {
			count = getHelper().getServicesExclusionsDao().countOf();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return (int) count;
	}

	public ServicesExclusions getServicesExclusionsWithId(int servicesExclusions_id) {
		ServicesExclusions servicesExclusions = null;
		try {
			servicesExclusions = getHelper().getServicesExclusionsDao().queryForId(servicesExclusions_id);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return servicesExclusions;
	}

	/**
	 * Same count as getServicesCount, but through raw SQL read straight as an int.
	 */
	public int getServicesRecordsCount() {
		int count = 0;
		final String query = "SELECT COUNT(*) AS records FROM services";
		Log.d(TAG, query);
		Cursor cursor = getHelper().getWritableDatabase().rawQuery(query, null);

		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndexOrThrow("records"));
		}

		cursor.close();

		return count;
	}

	public Services getServicesWithId(int services_id) {
		Services services = null;
		try {
			services = getHelper().getServicesDao().queryForId(services_id);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return services;
	}

	/**
	 * Returns null rather than an empty list when the query fails.
	 */
	public List<Services> getServicesWithStopId(int stop_id) {
		List<Services> listServices = null;
		try {
			QueryBuilder<Services, Integer> services_qb = getHelper()
					.getServicesDao().queryBuilder();
			services_qb.where().eq("stop_id", stop_id);
			listServices = services_qb.query();
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
		return listServices;
	}

	/**
	 * The package name is bound as an argument. The caller owns the returned cursor, which holds
	 * every column of each matching exclusion, and must close it.
	 */
	public Cursor getSpecificServicesExclusionFromPackageName(String packageName) {
		final String sqlString = "SELECT * FROM services_exclusions WHERE pkg_name = ?";
		return getHelper().getWritableDatabase().rawQuery(sqlString,
				new String[] { String.valueOf(packageName) });
	}

	/**
	 * tableName is inserted into the SQL unquoted, so it must be a plain identifier. COUNT(*)
	 * always yields one row, and the method returns true when that count is 0.
	 */
	public boolean isTableEmpty(String tableName) {
		int count = 0;
		Cursor cursor = getHelper().getWritableDatabase().rawQuery(
				String.format("SELECT COUNT(*) FROM %s", tableName), null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}

		return count == 0;
	}

	/**
	 * Matches an exact name among sqlite_master's tables. The name is placed inside single quotes,
	 * so it must contain no quote. Temporary tables such as current_apps live in
	 * sqlite_temp_master and are reported as absent.
	 */
	public boolean isTableExists(String tableName) {
		Cursor cursor = getHelper().getWritableDatabase().rawQuery(
				String.format("SELECT name FROM "
						+ "sqlite_master WHERE type='table' AND name = '%s'",
						tableName), null);

		boolean result = true;
		if (cursor.getCount() > 0) {
			cursor.close();
		} else {
			result = false;
			cursor.close();
		}

		return result;
	}

	/**
	 * Whatever the helper recorded about its last upgrade.
	 */
	public boolean isUpgradeSucceeded() {
		return getHelper().isUpgradeSucceeded();
	}

	/**
	 * Runs only when changed_apps exists; if apps already has rows it returns true without
	 * touching anything, so rows are never copied twice. Each changed_apps row is joined to
	 * measure through id_measure to take that measure's date. An added value becomes an apps row
	 * with status 1 and a removed value one with status 0; e.g. a row with added A and removed B
	 * yields two apps rows. changed_apps is then dropped.
	 */
	public boolean populateAppsOrmliteTable() {
		boolean succeeded = true;
		try {
			if (isTableExists("changed_apps")) {
				if (isTableExists("apps") && !isTableEmpty("apps")) {
					return succeeded;
				}
				ArrayList<String> scriptList = new ArrayList<String>();
				String innerQuery = "INSERT INTO %1$s( "
						+ "date,packageName,appName,status"
						+ " ) SELECT date,added,added_name,1 FROM changed_apps C"
						+ " INNER JOIN measure M "
						+ "ON C.id_measure = M.id "
						+ "WHERE added IS NOT NULL;";
				String insertScript = String.format(innerQuery, "apps", "apps");
				scriptList.add(insertScript);
				innerQuery = "INSERT INTO %1$s( "
						+ "date,packageName,appName,status"
						+ " ) SELECT date,removed,removed_name,0 FROM changed_apps C"
						+ " INNER JOIN measure M "
						+ "ON C.id_measure = M.id "
						+ "WHERE removed IS NOT NULL;";
				String insertRemovedScript = String.format(innerQuery, "apps", "apps");
				String dropScript = String.format("DROP TABLE %s ",
						"changed_apps");
				scriptList.add(insertRemovedScript);
				scriptList.add(dropScript);

				SQLiteDatabase db = getHelper().getWritableDatabase();
				try {
					// The inserts and the drop share one transaction, so any failure rolls all
					// three back and leaves changed_apps in place for another attempt.
					db.beginTransaction();
					for (String query : scriptList) {
						db.execSQL(query);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					succeeded = false;
				} finally {
					// endTransaction commits only when setTransactionSuccessful was reached;
					// otherwise it rolls back.
					db.endTransaction();
				}

			}
		} catch (Exception e) {
			logger.error(">", e);
			e.printStackTrace();
			succeeded = false;
		}

		return succeeded;

	}

	/**
	 * For table T, it works only when T_tmp exists and T is missing or empty; with T already
	 * holding rows, it returns true. It reads T's columns, drops id so that each copied row gets a
	 * fresh id, copies T_tmp into T and drops T_tmp, all in one transaction. When T does not
	 * exist, the column query throws SQLException and the result is false.
	 */
	public boolean populateOrmliteTable(String tableName) {
		boolean succeeded = true;
		try {
			if (isTableExists(tableName + "_tmp")) {
				if (isTableExists(tableName) && !isTableEmpty(tableName)) {
					return succeeded;
				}
				// Only the column names of the result are needed, rows are not mapped
				RawRowMapper<String> stringRowMapper = new RawRowMapper<String>() {

					@Override
					public String mapRow(String[] columnNames, String[] resultColumns) {
						return null;

					}

				};
				// The measure DAO only runs the SQL here; the query targets whichever table is
				// named.
				GenericRawResults<String> rawResults = getHelper()
						.getMeasureDao().queryRaw(
								String.format("SELECT * FROM %s", tableName),
								stringRowMapper);
				// The column names are taken before close releases the underlying results.
				String[] columnNames = rawResults.getColumnNames();
				rawResults.close();
				String columns = "";
				for (String columnName : columnNames) {
					if (!columnName.equals("id"))
						columns += columnName + ",";
				}
				// Drops the trailing comma. A table whose only column is id leaves columns empty, and
				// substring(0, -1) then throws StringIndexOutOfBoundsException, which the
				// SQLException handler does not catch.
				columns = columns.substring(0, columns.length() - 1);
				// %1$s is the target T and %2$s the T_tmp source. The same column list appears on
				// both sides, so T_tmp must have every non-id column of T; e.g. columns id, date,
				// name produce INSERT INTO T( date,name ) SELECT date,name FROM T_tmp.
				String insertScript = String.format("INSERT INTO %1$s( " + columns
						+ " ) SELECT " + columns + " FROM %2$s", tableName,
						tableName + "_tmp");
				String dropScript = String.format("DROP TABLE %s ", tableName
						+ "_tmp");
				SQLiteDatabase db = getHelper().getWritableDatabase();
				try {
					db.beginTransaction();
					db.execSQL(insertScript);
					db.execSQL(dropScript);
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					succeeded = false;
				} finally {
					db.endTransaction();
				}
			}
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
			succeeded = false;
		}
		return succeeded;
	}

	/**
	 * && short-circuits, so the first failing table skips the rest, in the order services,
	 * services exclusions, measure, then apps. Measure is filled before apps because
	 * populateAppsOrmliteTable joins changed_apps to measure. Table names come from the entity
	 * classes through extractTableName.
	 */
	public boolean populateOrmliteTables() {
		boolean succeeded = populateOrmliteTable(DatabaseTableConfig
				.extractTableName(Services.class))
				&& populateOrmliteTable(DatabaseTableConfig
						.extractTableName(ServicesExclusions.class))
				&& populateOrmliteTable(DatabaseTableConfig
						.extractTableName(Measure.class))
				&& populateAppsOrmliteTable();

		// Runs after every transaction has ended, whatever the outcome, so the space of the
		// dropped tables is reclaimed.
		vacuumDatabase();

		return succeeded;
	}

	/**
	 * Runs without bound arguments; the caller must close the returned cursor.
	 */
	public Cursor rawQuery(String sql) {
		return getHelper().getWritableDatabase().rawQuery(sql, null);
	}

	/**
	 * ORMLite update writes every field to the row matching the object's id; a failure is logged
	 * and swallowed.
	 */
	public void updateApps(Apps apps) {
		try {
			getHelper().getAppsDao().update(apps);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	public void updateMeasure(Measure measure) {
		try {
			getHelper().getMeasureDao().update(measure);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	public void updateServices(Services services) {
		try {
			getHelper().getServicesDao().update(services);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	public void updateServicesExclusions(ServicesExclusions servicesExclusions) {
		try {
			getHelper().getServicesExclusionsDao().update(servicesExclusions);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}

	/**
	 * SQLite rejects VACUUM inside an open transaction, so this must not run between
	 * beginTransaction and endTransaction.
	 */
	public void vacuum() {
		getHelper().getWritableDatabase().execSQL("VACUUM");
	}

	/**
	 * Issues the same statement as vacuum; populateOrmliteTables calls this one.
	 */
	public void vacuumDatabase() {
		getHelper().getWritableDatabase().execSQL("VACUUM");
	}

}
