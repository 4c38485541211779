/*
 * Tests recording by starting BStatsService, firing its scheduled alarm by hand through fire, and
 * sending package and boot broadcasts. It then reads the rows DatabaseManager stored and the
 * notifications that were posted. Battery readings come from sticky broadcasts set before each
 * fire. Several tests pin the Joda clock, and realTime resets it after every test. The
 * hourly-warning tests seed measures for one past hour and fire in the hour after it, so the
 * service compares that hour's use with the stored threshold.
 */
package com.tellaro.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;

import com.tellaro.Activitiy.MainActivity;
import com.tellaro.AppTestBase;
import com.tellaro.Notification.UsageNotifier;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.datalayer.table.Services;
import com.tellaro.datalayer.table.ServicesExclusions;
import com.tellaro.prefs2.PreferenceStore;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * Recording as the app joins it: the started service, its alarm, the package receiver it
 * registers, the hourly warning and autostart on boot.
 */
public class RecordingTest extends AppTestBase {

	/**
	 * Taken once per test instance; every check reads the stored rows through it.
	 */
	private final DatabaseManager db = DatabaseManager.getInstance();

	@After
	public void realTime() {
		// Several tests pin the Joda clock; resetting it here keeps a fixed time from leaking into
		// later tests.
		DateTimeUtils.setCurrentMillisSystem();
	}

	/**
	 * Sends a sticky battery broadcast on a scale of 100, which the next fire reads; plugged is
	 * passed as given, 0 meaning on battery.
	 */
	private void setBattery(int level, int plugged) {
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	/**
	 * Creates and starts the service once, then returns the first alarm the alarm manager holds,
	 * or null if none was scheduled.
	 */
	private ShadowAlarmManager.ScheduledAlarm startService() {
		Robolectric.buildService(BStatsService.class).create().startCommand(0, 1);
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/**
	 * Builds a running-service entry for the given package; the services rows checked below carry
	 * that package as their name.
	 */
	private static ActivityManager.RunningServiceInfo running(String pkg) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(pkg, pkg + ".Worker");
		return info;
	}

	/**
	 * Sends the alarm's PendingIntent as the system would, then idles so the resulting work has
	 * finished before asserting.
	 */
	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startedServiceSchedulesAlarmThatStoresMeasureAndServices() throws Exception {
		PreferenceStore.setValue(context, "Period", 15);
		ServicesExclusions exclusion = new ServicesExclusions();
		exclusion.setDate(DateTime.now());
		exclusion.setPkg_name("com.excluded");
		db.addServicesExclusions(exclusion);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Arrays.asList(running("com.a"), running("com.excluded"), running("com.b")));

		ShadowAlarmManager.ScheduledAlarm alarm = startService();
		assertNotNull(alarm);
		// The Period preference of 15 minutes becomes a repeat of 15 * 60 * 1000 = 900,000 ms.
		assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());

		setBattery(40, BatteryManager.BATTERY_PLUGGED_AC);
		// Each fire stores one measure from the sticky level: 40 while plugged into AC, then 38 on
		// battery.
		fire(alarm);
		setBattery(38, 0);
		fire(alarm);

		List<Measure> measures = db.getAllMeasure();
		assertEquals(2, measures.size());
		assertEquals(40, measures.get(0).getBattery());
		assertTrue(measures.get(0).isCharging());
		assertEquals(38, measures.get(1).getBattery());
		assertFalse(measures.get(1).isCharging());

		// one row per reading and running package not excluded; the pie sums stackindex per
		// package as the minutes it was seen running
		List<Services> services = db.getAllServices();
		// Two fires times two packages that are not excluded give four rows; com.excluded is never
		// stored, and com.a comes before com.b.
		assertEquals(4, services.size());
		assertEquals("com.a", services.get(0).getName());
		assertEquals("com.b", services.get(1).getName());
		// com.b was seen in both 15-minute readings, so its stackindex sums to 15 + 15 = 30.
		assertEquals(30.0, db.getServiceSumStackIndexFromName("com.b", 0, Long.MAX_VALUE), 0);
	}

	@Test
	public void removedThenAddedPackageStoresTwoAppsRowsAndReplacedNone() {
		// Two start commands reach one instance; the three rows asserted below show that the
		// second start does not make each broadcast store twice.
		Robolectric.buildService(BStatsService.class).create().startCommand(0, 1).startCommand(0, 2);
		Apps installed = new Apps();
		installed.setDate(DateTime.now().minusDays(3));
		installed.setPackageName("com.x");
		installed.setAppName("X Maps");
		installed.setStatus(Apps.AppStatus.ADDED.ordinal());
		db.addApps(installed);

		for (String action : new String[] { Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED,
				Intent.ACTION_PACKAGE_REPLACED }) {
			// Each broadcast carries the package in a package: URI, as the system sends them.
			context.sendBroadcast(new Intent(action, Uri.parse("package:com.x")));
			ShadowLooper.idleMainLooper();
		}

		List<Apps> apps = db.getAllApps();
		// The seeded install, one REMOVED row and one ADDED row; REPLACED stores nothing.
		assertEquals(3, apps.size());
		assertEquals(Apps.AppStatus.REMOVED.ordinal(), apps.get(1).getStatus());
		// The removed row carries the app name of the earlier row, X Maps, rather than the package
		// name.
		assertEquals("X Maps", apps.get(1).getAppName());
		assertEquals(Apps.AppStatus.ADDED.ordinal(), apps.get(2).getStatus());
		assertEquals("com.x", apps.get(2).getPackageName());
	}

	@Test
	public void hourlyWarningPostedOnlyWhenLastHourUsageIsAboveThreshold() throws Exception {
		// Today at 13:00 by the real clock; the measures fall at 13:05, 13:25 and 13:45 with
		// levels 80, 74 and 70.
		DateTime hour = DateTime.now().withTime(13, 0, 0, 0);
		int[] battery = { 80, 74, 70 };
		for (int i = 0; i < battery.length; i++) {
			Measure m = new Measure();
			m.setDate(hour.plusMinutes(5 + 20 * i));
			m.setBattery(battery[i]);
			m.setApp_number(40);
			db.addMeasure(m);
		}
		PreferenceStore.setValue(context, "enablehournotifications", true);
		// The live level for the alarm's own reading.
		setBattery(68, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = startService();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// usage 13:00-14:00 is 10: a threshold of 20 posts nothing
		PreferenceStore.setValue(context, "enablehournotificationsmorethan", 20);
		// The clock is pinned at 14:35, 95 minutes past 13:00, so the fire falls in the hour after
		// the seeded one.
		DateTimeUtils.setCurrentMillisFixed(hour.plusMinutes(95).getMillis());
		fire(alarm);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// the same new hour again with a threshold of 5 posts the warning
		List<Measure> all = db.getAllMeasure();
		// The first fire stored a measure at 14:35; deleting it makes the next fire treat the hour
		// as new again.
		db.deleteMeasure(all.get(all.size() - 1));
		PreferenceStore.setValue(context, "enablehournotificationsmorethan", 5);
		fire(alarm);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		// The title names the hour that was checked, not the current one.
		assertEquals("13:00 - 14:00", shadowOf(posted.get(0)).getContentTitle().toString());

		// each warning opens the main screen on page 3, an earlier one too once a later is posted
		UsageNotifier.notifyHourlyWarning(context, DateTime.now(), 5d);
		posted = shadowOf(nm).getAllNotifications();
		assertEquals(2, posted.size());
		Application app = (Application) context;
		for (Notification n : posted) {
			// Sending each content intent must open MainActivity with EXTRA_PAGE 3, the older one
			// included, so posting the later notification leaves the earlier intent intact.
			n.contentIntent.send();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(3, opened.getIntExtra(MainActivity.EXTRA_PAGE, -1));
		}
	}

	@Test
	public void firstAlarmAfterMidnightChecksTheDaysLastHour() throws Exception {
		DateTime midnight = DateTime.now().withTimeAtStartOfDay();
		int[] battery = { 80, 74, 70 };
		for (int i = 0; i < battery.length; i++) {
			Measure m = new Measure();
			// 55, 35 and 15 minutes before midnight: 23:05, 23:25 and 23:45 of the previous day.
			m.setDate(midnight.minusMinutes(55 - 20 * i));
			m.setBattery(battery[i]);
			db.addMeasure(m);
		}
		PreferenceStore.setValue(context, "enablehournotifications", true);
		PreferenceStore.setValue(context, "enablehournotificationsmorethan", 5);
		setBattery(68, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = startService();
		// At 00:05 the fire is the first of the new day, so the hour checked is the last of the
		// previous day.
		DateTimeUtils.setCurrentMillisFixed(midnight.plusMinutes(5).getMillis());
		fire(alarm);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		// The last hour of the day is titled with 00:00 as its end.
		assertEquals("23:00 - 00:00", shadowOf(posted.get(0)).getContentTitle().toString());
	}

	@Test
	public void stoppingFromTheMainScreenCancelsTheAlarmAndTheReceiver() {
		ServiceController<BStatsService> service = Robolectric.buildService(BStatsService.class).create().startCommand(0, 1);
		ActivityManager.RunningServiceInfo recording = new ActivityManager.RunningServiceInfo();
		recording.service = new ComponentName(context, BStatsService.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(recording));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// With the service listed as running, menu item 1 of the main screen asks to stop it.
		shadowOf(main).clickMenuItem(1);
		assertEquals(BStatsService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		// Robolectric only records the stop request, so the test destroys the service itself to
		// run its teardown.
		service.destroy();

		// Teardown must cancel the alarm and unregister the package receiver, so a later install
		// stores no row.
		assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.y")));
		ShadowLooper.idleMainLooper();
		assertEquals(0, db.getAllApps().size());
	}

	@Test
	public void wakeUpExtraSetsTheFirstAlarmAndABoundOnlyServiceStopsCleanly() {
		long wakeUp = System.currentTimeMillis() + 3600000L;
		// The wakeUpAlarm extra, one hour or 3,600,000 ms ahead, becomes the trigger time of the
		// first alarm.
		Robolectric.buildService(BStatsService.class, new Intent().putExtra("wakeUpAlarm", wakeUp)).create().startCommand(0, 1);
		assertEquals(wakeUp, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime);

		// An instance that is bound but never started goes through create, bind, unbind and
		// destroy; afterwards no alarm remains scheduled.
		Robolectric.buildService(BStatsService.class).create().bind().unbind().destroy();
		assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void bootStartsServiceOnlyWithAutostart() {
		Application app = (Application) context;
		// With autostart left at its default, boot completion starts the service.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BStatsService.class.getName(), started.getComponent().getClassName());

		// Turning autostart off makes the same broadcast start nothing.
		PreferenceStore.setValue(context, "autostart", false);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
