/*
 * Simulates two days of recording on a pinned Joda clock, then renders every page of the main
 * screen to PNG files. The service is started from the intent that the launched MainActivity asked
 * for. The alarm it scheduled is fired by hand at each step, after a new sticky battery level is
 * set. The rows stored this way are what a freshly built MainActivity later loads and draws.
 */
package com.tellaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tellaro.Activitiy.MainActivity;
import com.tellaro.Service.BStatsService;
import com.tellaro.datalayer.DatabaseManager;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app the way a phone does (README: the start command; not part of the test suite):
 * the launcher opens MainActivity, the host runs the service it starts and fires the alarm it
 * schedules every 20 minutes over two days, then each page of the main screen is drawn to
 * target/screens/ and its title printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		long now = System.currentTimeMillis();
		// Two days back: 2 * 24 * 3600 * 1000 = 172,800,000 ms before now.
		long start = now - 2 * 24 * 3600 * 1000L;
		// Pinning Joda's clock makes the app's DateTime calls see the simulated time, not the
		// host's.
		DateTimeUtils.setCurrentMillisFixed(start);
		// A sticky battery level is in place before the service first reads one.
		setBattery(100);

		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Intent serviceIntent = shadowOf(launcher.get()).getNextStartedService();
		Robolectric.buildService(BStatsService.class, serviceIntent).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Only the first scheduled alarm is kept; its PendingIntent is fired by hand in the loop
		// below.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

		List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
		// Three running services give each reading something to record.
		for (String pkg : new String[] { "com.android.phone", "com.android.systemui", "com.tellaro" }) {
			ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
			service.service = new ComponentName(pkg, pkg + ".Service");
			services.add(service);
		}
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);

		int battery = 100;
		// 20-minute steps over two days make 144 readings.
		for (long time = start; time < now; time += 20 * 60 * 1000L) {
			DateTimeUtils.setCurrentMillisFixed(time);
			// The level drops by 1 to 3 each step, by hours since the epoch modulo 3, and jumps
			// back to 100 once it is at or below 15; for example 50 in an hour whose index modulo
			// 3 is 2 becomes 47.
			battery = battery <= 15 ? 100 : battery - 1 - (int) (time / 3600000L % 3);
			setBattery(battery);
			alarm.operation.send();
			ShadowLooper.idleMainLooper();
		}
		// Real time is restored before the screenshots are drawn.
		DateTimeUtils.setCurrentMillisSystem();
		System.out.println(DatabaseManager.getInstance().getMeasureCount() + " measures recorded");
		// The launcher instance is torn down before a fresh MainActivity is built for the
		// screenshots.
		launcher.pause().stop().destroy();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		File screens = new File("target/screens");
		screens.mkdirs();
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			System.out.println("page " + page + ": " + pager.getAdapter().getPageTitle(page));
			View screen = activity.getWindow().getDecorView();
			// Twenty rounds of 50 ms give each page about a second to load and lay out at 1080 by
			// 1920.
			for (int wait = 0; wait < 20; wait++) {
				// the pages load in the background; each round lets them finish and lays them out
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
				screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
				screen.layout(0, 0, 1080, 1920);
			}
			Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(screens, "page" + page + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("screens written to " + screens.getAbsolutePath());
	}

	private void setBattery(int level) {
		// Sticky, so a later registerReceiver still reads the last level; levels above 95 report
		// AC power, so the start at 100 is charging.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, level > 95 ? BatteryManager.BATTERY_PLUGGED_AC : 0));
	}
}
