/*
 * Robolectric tests that tap rows of the advanced preferences list and check what each row does:
 * toasts, stored flags, prefs encryption round trips, log and database files, and posts to a local
 * HTTP stub. Before each test the logging is reconfigured, a fixed ANDROID_ID is set and the
 * stub's URL is stored as serviceurl before the activity starts, so the rows that post reach the
 * stub; the stub is stopped after each test. tapRow clears earlier toasts and idles the main
 * looper, and awaitPost blocks until the expected number of posts has arrived.
 */
package com.tellaro.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.tellaro.AppTestBase;
import com.tellaro.R;
import com.tellaro.Activitiy.BStatsAboutProActivity;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.Activitiy.PrefsAdvActivity;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.RcPrefsDB;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.net.json.JsonPostTask;
import com.tellaro.prefs.PrefsStore;
import com.tellaro.prefs2.PreferenceStore;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.android.AndroidContextUtil;
import servicestub.StatsServiceStub;

/** The advanced screen: a tap on each row does what its code says. */
public class PrefsAdvActivityTest extends AppTestBase {

	private PrefsAdvActivity activity;
	private StatsServiceStub service;

	@Before
	public void startService() throws Exception {
		// the logging starts again with the app, so the log goes to this app's cache folder
		LoggerContext logging = (LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
		// reset() clears the running logback configuration, setupProperties adds the Android path
		// properties and autoConfig loads the configuration again, in that order so the
		// configuration can use those properties.
		logging.reset();
		new AndroidContextUtil().setupProperties(logging);
		new ContextInitializer(logging).autoConfig();
		// The posted deviceId must equal this value, as the sendStats and task tests check.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "adv-device");
		service = new StatsServiceStub();
		// Stored before the activity is built so that any row posting to the service reads the
		// stub's URL.
		PreferenceStore.setValue(context, "serviceurl", service.getUrl());
		activity = Robolectric.buildActivity(PrefsAdvActivity.class).setup().get();
	}

	@After
	public void stopService() {
		// Stops the stub so each test starts with a fresh one and no queued posts.
		service.stop();
	}

	private void tapRow(int position) {
		// Cleared first so getTextOfLatestToast can only return a toast this tap made.
		ShadowToast.reset();
		ListView list = (ListView) activity.findViewById(R.id.prefsAdvList);
		// performItemClick needs the row's view, taken from the adapter, and passes the position
		// as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idling runs the work the click posted to the main thread, such as showing dialogs.
		ShadowLooper.idleMainLooper();
	}

	/** The context a dialog was made on (inside its theme wrapper). */
	private static Context shownOn(Dialog dialog) {
		// Dialogs wrap their context in a theme wrapper; its base context is compared with the
		// activity to show the dialog was made on it and not on the application.
		return ((ContextWrapper) dialog.getContext()).getBaseContext();
	}

	private StatsServiceStub.Post awaitPost(int count, String path) throws InterruptedException {
		// Waits up to 20 seconds for count posts, fails unless exactly that many came, and checks
		// the path of the last one.
		List<StatsServiceStub.Post> posts = service.awaitPosts(count, 20000);
		assertEquals(count, posts.size());
		StatsServiceStub.Post post = posts.get(count - 1);
		assertEquals(path, post.path);
		return post;
	}

	@Test
	public void sendStatsPostsTheMeasuresToTheService() throws Exception {
		tapRow(5);
		// With no measures stored, row 5 only toasts.
		assertEquals(context.getString(R.string.pa_no_measurements_alert), ShadowToast.getTextOfLatestToast());

		DateTime now = new DateTime();
		for (int battery : new int[] { 80, 75 }) {
			Measure m = new Measure();
			// Each date is battery minutes before now, so both are in the past and distinct.
			m.setDate(now.minusMinutes(battery));
			m.setBattery(battery);
			DatabaseManager.getInstance().addMeasure(m);
		}
		tapRow(5);
		JSONObject body = new JSONObject(awaitPost(1, "/sendStats").body);
		assertEquals("adv-device", body.getString("deviceId"));
		JSONArray measures = body.getJSONArray("measures");
		assertEquals(2, measures.length());
		List<Integer> batteries = new ArrayList<Integer>();
		for (int i = 0; i < measures.length(); i++) {
			batteries.add(measures.getJSONObject(i).getInt("battery"));
		}
		// Only membership is checked, so the order of the posted measures is free.
		assertTrue(batteries.contains(80) && batteries.contains(75));
	}

	@Test
	public void postTaskExecutedAsAnAsyncTaskPostsItsBody() throws Exception {
		JSONObject body = new JSONObject().put("deviceId", "adv-device");
		// The URL comes from JsonPostTask.getServiceUrl, which must resolve to the stub for the
		// post to arrive; get blocks up to 20 seconds for the task.
		new JsonPostTask(context, JsonPostTask.getServiceUrl(context) + "/sendStats", 20000, body).execute().get(20, TimeUnit.SECONDS);
		assertEquals("adv-device", new JSONObject(awaitPost(1, "/sendStats").body).getString("deviceId"));
	}

	@Test
	public void toggleRowStoresAndToastsItsValue_proVersionTurnsNoLicenceCheckOn() {
		// Row 7 flips fireException on each tap and toasts NAME=value, so two taps bring it back
		// to false.
		tapRow(7);
		assertTrue(PreferenceStore.getBoolean(context, "fireException"));
		assertEquals("FIRE_EXCEPTION_IN_ONALARM=true", ShadowToast.getTextOfLatestToast());
		tapRow(7);
		assertFalse(PreferenceStore.getBoolean(context, "fireException"));
		assertEquals("FIRE_EXCEPTION_IN_ONALARM=false", ShadowToast.getTextOfLatestToast());

		// Row 20 sets PRO_VERSION to false; afterwards none of the four licence checks may report
		// a licence.
		tapRow(20);
		assertEquals("PRO_VERSION=false", ShadowToast.getTextOfLatestToast());
		assertFalse(LicenseActivity.isLicensed(context) || LicenseActivity.isPro(context)
				|| LicenseActivity.isProVersion(context) || LicenseActivity.b(context));
	}

	/**
	 * Collects name=value strings in cursor order and closes the cursor, so whole lists can be
	 * compared for equality.
	 */
	private static List<String> rows(Cursor cursor) {
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(cursor.getColumnIndexOrThrow("name")) + "="
					+ cursor.getString(cursor.getColumnIndexOrThrow("value")));
		}
		cursor.close();
		return rows;
	}

	@Test
	public void encryptThenDecryptGivesThePrefsRowsBack() {
		RcPrefsDB old = new RcPrefsDB(context);
		old.open();
		// A row in the old prefs database; the end of the test checks that the encrypt and decrypt
		// rows leave it alone.
		old.insertPrefs("oldname", "oldvalue");
		PrefsStore store = new PrefsStore(context);
		store.openDatabase();
		List<String> before = rows(store.queryAll());

		// Rows 24 and 26 each encrypt, and the row after each decrypts; both pairs are checked
		// against the same plain rows.
		for (int row : new int[] { 24, 26 }) {
			tapRow(row);
			List<String> encrypted = rows(store.queryAll());
			assertEquals(before.size(), encrypted.size());
			// The count stays the same, but removeAll returning false shows that no encrypted row
			// equals any plain one.
			assertFalse(encrypted.removeAll(before));
			tapRow(row + 1);
			// Decrypting must give the exact plain rows back, in the same order.
			assertEquals(before, rows(store.queryAll()));
		}
		assertEquals("oldvalue", old.getPrefValue("oldname"));
	}

	@Test
	public void logRowsFindTheLogAfterAnExceptionWasLogged() throws Exception {
		File log = new File(context.getCacheDir(), "bstats.log");
		// Row 3 logs a thrown exception, which, through the logging set up before each test, lands
		// in bstats.log in the cache folder.
		tapRow(3);
		assertTrue(log.exists());
		String logged = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(logged, logged.contains("This is a manual Exception throw!"));

		// Row 19 sends the log file as an error report whose content must match the file exactly.
		tapRow(19);
		JSONObject report = new JSONObject(awaitPost(1, "/sendErrorReport").body);
		assertEquals(logged, report.getString("content"));

		// Row 30 copies the log to bstats/bstats.log on external storage and starts a chooser to
		// share it.
		tapRow(30);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bstats/bstats.log").exists());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}

	@Test
	public void shareDatabaseSharesACopyInExternalStorage() throws Exception {
		tapRow(2);
		// The started activity is a chooser; its EXTRA_INTENT holds the send intent, with the file
		// URI in EXTRA_STREAM.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Canonical paths make the comparison independent of how the storage root is spelled.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "bstats/debug").getCanonicalPath(),
				shared.getParentFile().getCanonicalPath());
		// Byte equality with BStats.db shows the shared file is a full copy.
		assertTrue(FileUtils.contentEquals(context.getDatabasePath("BStats.db"), shared));
	}

	@Test
	public void commandExportWritesTheCommandOutput() throws Exception {
		tapRow(6);
		// Row 6 asks for a command in an alert dialog shown on the activity.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity, shownOn(dialog));
		((EditText) shadowOf(dialog).getView()).setText("echo advanced-$((6*7))");
		// The text set on the dialog's EditText runs as a shell command: $((6*7)) expands to 42
		// and echo adds a newline, giving advanced-42\n.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Dialog progress = ShadowDialog.getLatestDialog();
		// A progress dialog on the activity stays up while the command runs.
		assertEquals(activity, shownOn(progress));

		JSONObject body = new JSONObject(awaitPost(1, "/sendCommandOutput").body);
		assertEquals("advanced-42\n", body.getString("content"));
		// fileName in the body names the file written under external bstats, whose content must
		// match what was posted.
		File written = new File(new File(Environment.getExternalStorageDirectory(), "bstats"), body.getString("fileName"));
		assertEquals("advanced-42\n", new String(java.nio.file.Files.readAllBytes(written.toPath()), "UTF-8"));
		ShadowLooper.idleMainLooper();
		// Idling lets the completion posted to the main thread dismiss the progress dialog.
		assertFalse(progress.isShowing());
	}

	@Test
	public void listProgressShowsOnTheActivity_proTourStartsFromIt() {
		// Row 8 shows its progress dialog on the activity, and row 21 starts the pro tour
		// activity.
		tapRow(8);
		assertEquals(activity, shownOn(ShadowDialog.getLatestDialog()));
		tapRow(21);
		Intent tour = shadowOf(activity).getNextStartedActivity();
		assertEquals(BStatsAboutProActivity.class.getName(), tour.getComponent().getClassName());
	}
}
