/*
 * Robolectric tests of the data layer. They cover measures written through DatabaseManager and
 * read back through queries and aggregate cursors, encrypted storage of preferences in Prefs.db,
 * export and import threads round-tripping the database through external storage, and migration of
 * a database built with the old schema when the application starts. The tests share the static
 * measure helper, which fixes the app count so that only date, battery level and CPU vary.
 */
package com.tellaro.datalayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.tellaro.AppTestBase;
import com.tellaro.R;
import com.tellaro.Util.GlobalClass;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.datalayer.table.Services;
import com.tellaro.export.DatabaseExportThread;
import com.tellaro.export.DatabaseImportThread;
import com.tellaro.prefs2.PreferenceStore;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataLayerTest extends AppTestBase {

	/**
	 * Package visible; charging and airplane are left unset.
	 */
	static Measure measure(DateTime date, int battery, double cpu) {
		Measure m = new Measure();
		m.setDate(date);
		m.setBattery(battery);
		m.setCpu(cpu);
		m.setApp_number(40);
		return m;
	}

	@Test
	public void storedMeasureComesBackThroughQueryAndBatteryView() {
		DatabaseManager db = DatabaseManager.getInstance();
		// Yesterday at 10:00, so both measures fall inside one past hour.
		DateTime hour = new DateTime().withTime(10, 0, 0, 0).minusDays(1);
		db.addMeasure(measure(hour.plusMinutes(5), 80, 0.25));
		db.addMeasure(measure(hour.plusMinutes(45), 65, 0.5));

		// With false the later measure comes first: 65 at 10:45 before 80 at 10:05.
		List<Measure> measures = db.getMeasuresFromDateToDateOrderByDate(hour, hour.plusHours(1), false);
		assertEquals(2, measures.size());
		assertEquals(65, measures.get(0).getBattery());
		assertEquals(hour.plusMinutes(45).getMillis(), measures.get(0).getDate().getMillis());

		// The hour's row aggregates both measures: battery max minus min is 80 - 65 = 15, with two
		// CPU readings summing to 0.25 + 0.5 = 0.75.
		Cursor c = db.getCpuAndBatteryFromDate(hour.getMillis(), true);
		assertTrue(c.moveToFirst());
		assertEquals(15, c.getInt(c.getColumnIndexOrThrow("maxmin_diff_battery")));
		assertEquals(2, c.getInt(c.getColumnIndexOrThrow("num_cpu")));
		assertEquals(0.75, c.getDouble(c.getColumnIndexOrThrow("sum_cpu")), 1e-9);
		c.close();
	}

	@Test
	public void hourQueryCanLeaveTheAirplaneMeasuresOut() {
		DatabaseManager db = DatabaseManager.getInstance();
		DateTime hour = new DateTime().withTime(10, 0, 0, 0).minusDays(1);
		Measure airplane = measure(hour.plusMinutes(20), 70, 0.1);
		// Flagged airplane, at 10:20, in the same hour as the plain measure.
		airplane.setAirplane(true);
		db.addMeasure(measure(hour.plusMinutes(5), 80, 0.25));
		db.addMeasure(airplane);

		// Asked with a time inside the hour and both flags true, the query returns only the 10:05
		// measure and leaves the airplane one out.
		List<Measure> measures = db.getMeasuresOfHourOrderByDate(hour.plusMinutes(30), true, true);
		assertEquals(1, measures.size());
		assertEquals(80, measures.get(0).getBattery());
	}

	@Test
	public void preferenceReadsBackAndIsStoredEncrypted() {
		PreferenceStore.setValue(context, "Period", 15);
		// The second write replaces the first, so reading gives 20.
		PreferenceStore.setValue(context, "Period", 20);
		assertEquals(20, PreferenceStore.getInt(context, "Period"));

		// Opened read-only, bypassing PreferenceStore, to see the rows as stored.
		SQLiteDatabase prefs = SQLiteDatabase.openDatabase(context.getDatabasePath("Prefs.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = prefs.rawQuery("SELECT name, value FROM prefs", null);
		int rows = 0;
		while (c.moveToNext()) {
			rows++;
			// Neither the plain name nor the plain value appears in any row.
			assertNotEquals("Period", c.getString(0));
			assertNotEquals("20", c.getString(1));
		}
		c.close();
		prefs.close();
		// At least one row must exist, or the loop above would pass with nothing checked.
		assertTrue(rows > 0);
	}

	@Test
	public void exportThenImportRestoresTheDatabase() throws Exception {
		DatabaseManager db = DatabaseManager.getInstance();
		db.addMeasure(measure(new DateTime(), 50, 0.1));
		final List<Message> messages = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies each message because the looper recycles a message once it
				// is handled.
				messages.add(Message.obtain(msg));
			}
		};

		Thread export = new DatabaseExportThread(context, handler, null);
		export.start();
		// join waits for the export thread before the backup file is checked.
		export.join();
		File backup = new File(Environment.getExternalStorageDirectory(), "bstats/BStats.db");
		assertTrue(backup.exists());

		// Deleting the only measure makes the restore visible as the count going from 0 back to 1.
		db.deleteMeasure(db.getAllMeasure().get(0));
		assertEquals(0, db.getMeasureCount());

		Thread restore = new DatabaseImportThread(context, handler, null, null);
		restore.start();
		restore.join();
		// Messages posted by the threads are delivered only when the main looper is idled.
		ShadowLooper.idleMainLooper();

		// The first message carries the export's success text, the second the import's, tagged
		// with the import thread's class name.
		assertEquals(context.getString(R.string.a_export_success), messages.get(0).getData().getString("messagefromthread"));
		assertEquals(context.getString(R.string.a_import_success), messages.get(1).getData().getString("messagefromthread"));
		assertEquals(DatabaseImportThread.class.getName(), messages.get(1).getData().getString("classofthread"));
		assertEquals(1, DatabaseManager.getInstance().getMeasureCount());
	}

	@Test
	public void oldSchemaDatabaseIsMigratedAtStart() {
		// Closed first so the file can be deleted and rebuilt with the old schema.
		DatabaseManager.getInstance().closeDatabase();
		File file = context.getDatabasePath("BStats.db");
		SQLiteDatabase.deleteDatabase(file);
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL(OldDatabaseConstants.MEASURE_TABLE_CREATE);
		old.execSQL(OldDatabaseConstants.LAST_APPS_TABLE_CREATE);
		old.execSQL(OldDatabaseConstants.CHANGED_APPS_TABLE_CREATE);
		old.execSQL(OldDatabaseConstants.SERVICES_TABLE_CREATE);
		old.execSQL(OldDatabaseConstants.SERVICES_EXCLUSION_TABLE_CREATE);
		long now = new DateTime().getMillis();
		old.execSQL("INSERT INTO measure(status,battery,app_number,date,cpu,charging,airplane) VALUES (1,77,30,?,0.2,0,0)",
				new Object[] { now });
		old.execSQL("INSERT INTO changed_apps(id_measure,added,added_name) VALUES (1,'com.example.app','Example')");
		old.execSQL("INSERT INTO services(date,name,stackindex,runningtotal) VALUES (?,'com.example.svc',2,3)",
				new Object[] { now });
		old.execSQL("INSERT INTO services_exclusions(date,pkg_name) VALUES (?,'com.example.skip')", new Object[] { now });
		// Version 87 marks the file as the old schema that opening it at start must upgrade.
		old.setVersion(87);
		old.close();

		((GlobalClass) context).onCreate();

		// After the application's onCreate has reopened the database, the upgrade flag, the
		// removed measure_tmp table and the carried-over rows show that the migration ran.
		DatabaseManager db = DatabaseManager.getInstance();
		assertTrue(db.isUpgradeSucceeded());
		assertFalse(db.isTableExists("measure_tmp"));
		assertEquals(77, db.getAllMeasure().get(0).getBattery());
		// Services keep their name, stack index and date, and exclusions keep their package name.
		Services service = db.getAllServices().get(0);
		assertEquals("com.example.svc", service.getName());
		assertEquals(2, service.getStackindex());
		assertEquals(now, service.getDate().getMillis());
		assertEquals("com.example.skip", db.getAllServicesExclusions().get(0).getPkg_name());
		Apps app = db.getAllApps().get(0);
		// The added column of changed_apps becomes the app's package name.
		assertEquals("com.example.app", app.getPackageName());
	}
}
