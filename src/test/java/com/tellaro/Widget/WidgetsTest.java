/*
 * Robolectric tests for the home-screen widgets. A @Before step records six battery measures over
 * three hours two days back, one added app and two service rows. Each test then places a widget
 * through the shadow AppWidgetManager, either directly with createWidget or with place(), which
 * binds an id and runs the configure activity as a launcher would. Assertions read the rendered
 * views back through getViewFor, check the chart bitmap or text, and tap views to capture the
 * started intent. The licence state and preferences a test sets decide whether a widget draws its
 * chart or a placeholder.
 */
package com.tellaro.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.Activitiy.MainActivity;
import com.tellaro.Activitiy.PrefsStdActivity;
import com.tellaro.AppTestBase;
import com.tellaro.R;
import com.tellaro.chart.BatteryChartBuilder;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.datalayer.table.Services;
import com.tellaro.prefs2.PreferenceStore;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The five home-screen widgets as a launcher places them, on recorded rows: what they show and
 * where a tap leads.
 */
public class WidgetsTest extends AppTestBase {

	/**
	 * Shadow of the app's AppWidgetManager; it gives back the views inflated for a widget id after
	 * each update.
	 */
	private ShadowAppWidgetManager launcher;
	/** 10:00 two days ago: the recorded day. */
	private DateTime day;

	@Before
	public void record() {
		launcher = shadowOf(AppWidgetManager.getInstance(context));
		// Fixed to 10:00 so the measure times below fall on whole hours, and two days back so the
		// widgets treat the day as past rather than today.
		day = new DateTime().minusDays(2).withTime(10, 0, 0, 0);
		DatabaseManager db = DatabaseManager.getInstance();
		// hour 10 drops 80 -> 75, hour 11 drops 74 -> 70, hour 12 charges 70 -> 90
		int[] battery = { 80, 75, 74, 70, 70, 90 };
		for (int i = 0; i < battery.length; i++) {
			// i / 2 picks the hour and i % 2 * 40 the minute, giving 10:00, 10:40, 11:00, 11:40,
			// 12:00 and 12:40; only the last two (i >= 4) are marked charging, so hours 10 and 11
			// count as drain.
			db.addMeasure(measure(day.plusMinutes(i % 2 * 40).plusHours(i / 2), battery[i], i >= 4));
		}
		Apps app = new Apps();
		// The app change at 10:30 falls between the 10:00 and 10:40 measures, which the CPU chart
		// test relies on.
		app.setDate(day.plusMinutes(30));
		app.setPackageName("com.example.app");
		app.setAppName("Example");
		app.setStatus(Apps.AppStatus.ADDED.ordinal());
		db.addApps(app);
		// Two service rows in different hours give the services pie something to draw.
		db.addServices(new Services(day.plusMinutes(20), "com.example.svc", 3, 3));
		db.addServices(new Services(day.plusHours(1).plusMinutes(20), "com.example.other", 1, 1));
	}

	/**
	 * Every measure carries CPU 0.2 and 40 apps; only the date, level and charging flag vary.
	 */
	private static Measure measure(DateTime date, int battery, boolean charging) {
		Measure m = new Measure();
		m.setDate(date);
		m.setBattery(battery);
		m.setCpu(0.2);
		m.setApp_number(40);
		m.setCharging(charging);
		return m;
	}

	private String text(int widgetId, int viewId) {
		// Reads a text view from the views the shadow inflated for the widget's current
		// RemoteViews.
		return ((TextView) launcher.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	/** Taps the view and returns the activity intent it started. */
	private Intent tap(int widgetId, int viewId) {
		// performClick fires the pending intent set on the view; the shadow application then hands
		// back the next activity intent started, or null if none was.
		launcher.getViewFor(widgetId).findViewById(viewId).performClick();
		return shadowOf((Application) context).getNextStartedActivity();
	}

	private void assertChartImage(int widgetId) {
		Drawable image = ((ImageView) launcher.getViewFor(widgetId).findViewById(R.id.ivChart)).getDrawable();
		// A BitmapDrawable at least 110 px wide means a chart was rendered; the unlicensed
		// placeholder is checked to be narrower than this.
		assertTrue(image instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) image).getBitmap().getWidth() >= 110);
	}

	private void assertOpensPage(Intent intent, int page) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// -1 as the default makes a missing page extra fail the check instead of matching page 0.
		assertEquals(page, intent.getIntExtra(MainActivity.EXTRA_PAGE, -1));
	}

	/** Binds a new widget id to the provider and opens its configure screen, as a launcher does. */
	private <T extends Activity> T place(Class<? extends AppWidgetProvider> provider, Class<T> configure, int id) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(context, provider);
		// Registering provider info under the id lets the configure activity and the provider find
		// and update this widget; setup() then drives the activity through create, start and
		// resume so it is ready for clicks.
		launcher.putWidgetInfo(id, info);
		return Robolectric.buildActivity(configure, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
	}

	@Test
	public void currentUsageShowsTheDayOfTheLastMeasureAndRedrawsAfterANewOne() {
		int id = 100;
		WCurrentUsageConfigure configure = place(WCurrentUsageProvider.class, WCurrentUsageConfigure.class, id);
		configure.findViewById(R.id.configOkButton).performClick();
		// OK must both save the settings and finish with RESULT_OK, the result that tells a
		// launcher to keep the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());

		// (5 + 4) / 2 non-charging hours
		assertEquals("4.5%", text(id, R.id.tvWidgetCenter));
		// The last measure, at 12:40, sets both the day label and the top time; being two days
		// back, the day shows as a date rather than the today string.
		assertEquals(day.toString("yy-MM-dd"), text(id, R.id.tvDay));
		assertEquals("12:40", text(id, R.id.tvWidgetTop));
		assertEquals(MainActivity.class.getName(), tap(id, R.id.wcurrentusage).getComponent().getClassName());

		// A measure stamped now becomes the last one, moving the widget to today.
		DateTime now = new DateTime().withSecondOfMinute(0);
		DatabaseManager.getInstance().addMeasure(measure(now, 60, false));
		PrefsStdActivity.updateWidgets(context);
		// updateWidgets posts the redraw, so the main looper is idled before the views are read.
		ShadowLooper.idleMainLooper();

		assertEquals(context.getString(R.string.w_today), text(id, R.id.tvDay));
		assertEquals(now.toString("HH:mm"), text(id, R.id.tvWidgetTop));
	}

	@Test
	public void consumptionShowsTheBatteryChartAndOpensPageOne() {
		// createWidget binds the provider to R.layout.wcharts and runs its update at once, without
		// a configure screen.
		int id = launcher.createWidget(WConsumptionProvider.class, R.layout.wcharts);

		assertChartImage(id);
		assertOpensPage(tap(id, R.id.ivChart), 1);
	}

	@Test
	public void consumptionWithCpuShownNamesEachLineAndDrawsCpuOnTheChangeDates() {
		// Set before the widget is created so the first update already draws the CPU line.
		PreferenceStore.setValue(context, "Showcpu", true);
		int id = launcher.createWidget(WConsumptionProvider.class, R.layout.wcharts);
		assertChartImage(id);

		// A builder over the recorded day's first three hours, built directly so its series can be
		// inspected.
		BatteryChartBuilder chart = new BatteryChartBuilder(context, day.getMillis(), day.plusHours(3).getMillis(), 0, 0, 0);
		org.achartengine.model.XYMultipleSeriesDataset dataset = chart.buildChartData();
		assertEquals(Arrays.asList(context.getString(R.string.ucca_measure), context.getString(R.string.ucca_variations),
				context.getString(R.string.ucca_cpu)), chart.getLabels());
		// dates 10:00, 10:30 (the app change, no measure), 10:40: one change at 10:30, CPU 20 around it
		assertEquals(1.0, chart.getSeriesValues().get(1).get(1), 0);
		// At 10:30 there is no measure, so the CPU series holds Double.MAX_VALUE there instead of
		// a reading.
		assertEquals(Double.MAX_VALUE, dataset.getSeriesAt(2).getY(1), 0);
		// At 10:40 the measure's CPU of 0.2 is drawn as 20, that is scaled by 100.
		assertEquals(20.0, dataset.getSeriesAt(2).getY(2), 1e-9);
	}

	@Test
	public void usageLineShowsTheLastDayAndOpensPageThree() {
		// The line, bar and pie widgets need a licence; without one they show a placeholder, as
		// the last test checks.
		LicenseActivity.setLicensed(context, true);
		int id = launcher.createWidget(WUsageLineProvider.class, R.layout.wcharts);

		assertChartImage(id);
		assertOpensPage(tap(id, R.id.ivChart), 3);
	}

	@Test
	public void usageBarShowsTheDailyAveragesAndOpensPageTwo() {
		LicenseActivity.setLicensed(context, true);
		int id = launcher.createWidget(WUsageBarProvider.class, R.layout.wcharts);

		assertChartImage(id);
		assertOpensPage(tap(id, R.id.ivChart), 2);
	}

	@Test
	public void servicesPieShowsTheTopServicesAndOpensPageFour() {
		LicenseActivity.setLicensed(context, true);
		int id = launcher.createWidget(WServicesPieProvider.class, R.layout.wcharts);

		assertChartImage(id);
		assertOpensPage(tap(id, R.id.ivChart), 4);
	}

	@Test
	public void chartsConfigureOkStoresTheChosenSettingsRedrawsAndShowsThemAgain() {
		LicenseActivity.setLicensed(context, true);
		int id = 101;
		// Placed under its own id so the stored keys below end in 101.
		WChartsConfigure configure = place(WUsageBarProvider.class, WChartsConfigure.class, id);
		// label colour: the picker's saturation/brightness square touched at its top right
		pickColor(configure, R.id.llLabelColor, 1000);
		// transparency 55 (alpha 200) and the fourth interval, 7 days
		SeekBar opacity = (SeekBar) configure.findViewById(R.id.sbOpacity);
		opacity.setProgress(55);
		// setProgress reports no stop-tracking callback, so the test calls it itself for the
		// activity to act on the new opacity.
		configure.onStopTrackingTouch(opacity);
		RadioGroup intervals = (RadioGroup) configure.findViewById(R.id.rgInterval);
		// performClick on the fourth button checks it through the RadioGroup, which is how the
		// interval is chosen.
		intervals.getChildAt(3).performClick();
		configure.findViewById(R.id.configOkButton).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		// Settings are stored under keys suffixed with the widget id, so each widget keeps its
		// own.
		assertEquals(7, PreferenceStore.getInt(context, "widgetinterval" + id));
		assertEquals(0xFFFF0000, PreferenceStore.getInt(context, "widgetlabelcol" + id));
		// 0xC8 is 200, the alpha that opacity 55 gives, over the grey 0x444444.
		assertEquals(0xC8444444, PreferenceStore.getInt(context, "widgetbackcol" + id));
		assertChartImage(id);
		// The background colour also reaches the widget's root view, not only the preferences.
		assertEquals(0xC8444444, ((ColorDrawable) launcher.getViewFor(id).getBackground()).getColor());

		// Tapping the widget's config row gives the intent that reopens this screen; a configure
		// activity built from it must show the saved interval, opacity and label colour again.
		WChartsConfigure again = Robolectric.buildActivity(WChartsConfigure.class, tap(id, R.id.llConfig)).setup().get();
		intervals = (RadioGroup) again.findViewById(R.id.rgInterval);
		assertEquals(intervals.getChildAt(3).getId(), intervals.getCheckedRadioButtonId());
		assertEquals(55, ((SeekBar) again.findViewById(R.id.sbOpacity)).getProgress());
		assertEquals(0xFFFF0000, ((ColorDrawable) again.findViewById(R.id.tvLabelColor).getBackground()).getColor());
	}

	/** Opens a colour row's picker, touches its saturation/brightness square at x (top edge) and takes it. */
	private static void pickColor(WChartsConfigure configure, int row, float x) {
		configure.findViewById(row).performClick();
		// Idling lets the click's dialog come up before it is looked up.
		ShadowLooper.idleMainLooper();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// An ACTION_DOWN at y 0 picks the colour from the square's top edge; x chooses the point
		// along it.
		square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling again lets the positive button's handler finish before the caller continues.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The four chart providers, which share the wcharts layout and the charts configure screen.
	 */
	private static final Class[] CHART_WIDGETS = { WConsumptionProvider.class, WUsageLineProvider.class,
			WUsageBarProvider.class, WServicesPieProvider.class };

	@Test
	public void chartWidgetsKeepAWhiteBackgroundOnTheNextUpdate() {
		LicenseActivity.setLicensed(context, true);
		for (int i = 0; i < CHART_WIDGETS.length; i++) {
			// Ids 110 to 113 keep each provider's settings apart.
			WChartsConfigure configure = place(CHART_WIDGETS[i], WChartsConfigure.class, 110 + i);
			// background colour: the picker's saturation/brightness square touched at its top left
			pickColor(configure, R.id.llBackgroundColor, 0);
			configure.findViewById(R.id.configOkButton).performClick();
		}
		// A second round of updates must read the stored background back, so each widget still
		// shows opaque white 0xFFFFFFFF afterwards.
		PrefsStdActivity.updateWidgets(context);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < CHART_WIDGETS.length; i++) {
			assertEquals(0xFFFFFFFF, ((ColorDrawable) launcher.getViewFor(110 + i).getBackground()).getColor());
		}
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void chartWidgetsDrawAtTheReportedSizeInPixels() {
		// xxhdpi runs at density 3, so the 250 dp maximum width is 750 px; the bitmap must reach
		// that pixel width, not just 250.
		LicenseActivity.setLicensed(context, true);
		Bundle size = new Bundle();
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250);
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
		for (Class<? extends AppWidgetProvider> provider : CHART_WIDGETS) {
			int id = launcher.createWidget(provider, R.layout.wcharts);
			// The assertion right after relies on the new options reaching the provider and
			// redrawing the chart within this call.
			AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, size);
			Drawable image = ((ImageView) launcher.getViewFor(id).findViewById(R.id.ivChart)).getDrawable();
			assertTrue(provider.getSimpleName(), ((BitmapDrawable) image).getBitmap().getWidth() >= 3 * 250);
		}
	}

	@Test
	public void unlicensedConfigureKeepsTheFirstInterval() {
		// No licence is set here, so the default unlicensed state applies.
		WChartsConfigure configure = place(WConsumptionProvider.class, WChartsConfigure.class, 102);
		RadioGroup intervals = (RadioGroup) configure.findViewById(R.id.rgInterval);
		// Without a licence, picking the third interval makes OK toast the pro-feature text and
		// store the first interval, 1, instead.
		intervals.getChildAt(2).performClick();
		configure.findViewById(R.id.configOkButton).performClick();

		assertEquals(context.getString(R.string.sa_this_is_a_pro_feature), ShadowToast.getTextOfLatestToast());
		assertEquals(1, PreferenceStore.getInt(context, "widgetinterval" + 102));
		// The consumption widget still draws its chart unlicensed.
		assertChartImage(102);
	}

	@Test
	public void unlicensedProWidgetsShowTheirPlaceholderAndOpenTheLicence() {
		// Consumption is left out because it draws a real chart unlicensed.
		for (Class<? extends AppWidgetProvider> provider : new Class[] { WUsageLineProvider.class,
				WUsageBarProvider.class, WServicesPieProvider.class }) {
			int id = launcher.createWidget(provider, R.layout.wcharts);
			Drawable image = ((ImageView) launcher.getViewFor(id).findViewById(R.id.ivChart)).getDrawable();
			// The placeholder is narrower than the 110 px floor that assertChartImage puts on
			// chart bitmaps.
			assertTrue(provider.getSimpleName(), image.getIntrinsicWidth() < 110);
			// Its tap opens the licence screen instead of a main-activity page.
			assertEquals(LicenseActivity.class.getName(), tap(id, R.id.ivChart).getComponent().getClassName());
		}
	}
}
