/*
 * Drives the app's stats pages end to end under Robolectric: each test stores fixed measure,
 * app-change and service rows, builds MainActivity, moves its ViewPager and checks what the
 * charts, lists, dialogs, toasts and started activities show. Page loads go through AsyncTask,
 * whose executor is swapped so the background part runs on the calling thread, while results still
 * arrive as main-looper tasks, so every step idles that looper before asserting. Taps are driven
 * through Chart.selectNearest, list item clicks and dialog positive buttons, and the tests follow
 * the page change or intent each one causes. One test runs the loads on a real worker thread to
 * show that a chart changes only when the main looper runs the posted result.
 */
package com.tellaro.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.brasavia.timepickerwithseconds.view.TimePicker;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.tellaro.AppTestBase;
import com.tellaro.R;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.Activitiy.MainActivity;
import com.tellaro.Activitiy.TellaroActivity;
import com.tellaro.Util.AppRowItem;
import com.tellaro.Util.DateTimeReminderDialog;
import com.tellaro.Util.GlobalClass;
import com.tellaro.Util.MonthView;
import com.tellaro.chart.UsageData;
import com.tellaro.chart2.ListItem;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.datalayer.table.Services;
import com.tellaro.prefs2.PreferenceStore;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stats pages through MainActivity, on rows stored for yesterday (Y): measures 10:00 80%,
 * 10:30 78%, 11:15 75%, 11:45 90% (airplane), 12:10 58% and one a minute ago; app changes
 * (com.d removed 08:00, back 09:00; in the 10:05 slot com.a added, com.b updated, com.c removed and
 * added again two minutes later); services A (11:20 x3, 11:30 x1), B (09:00 x2, 11:40 x2) and
 * C (23:30 x5), D (23:45 x1).
 */
public class StatsPagesTest extends AppTestBase {

	{
		// the rows are stored relative to now: a test started in a day's first minutes waits them out
		while (DateTime.now().getMinuteOfDay() < 2) {
			// Sleeping in one-second steps until minute 2 of the day keeps the "one minute ago"
			// measure on today, so it never lands on Y and changes Y's figures.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An instance initializer cannot throw a checked exception here, so the interrupt
				// is rethrown unchecked and fails construction of the test.
				throw new IllegalStateException(e);
			}
		}
	}
	/**
	 * Start of yesterday in the default zone, fixed once per test instance; every stored row and
	 * expected time is built from it.
	 */
	private final DateTime y = DateTime.now().withTimeAtStartOfDay().minusDays(1);
	private MainActivity activity;
	private ViewPager pager;

	@Before
	public void storeRowsAndStart() {
		// Runs each AsyncTask body directly on the calling thread; results are still posted to the
		// main looper, which is why showPage and start idle it afterwards.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// as after a recording: the pages set their ranges from the stored rows
		((GlobalClass) context).setNeedsRefresh(true);
		measure(y.withTime(10, 0, 0, 0), 80, false);
		measure(y.withTime(10, 30, 0, 0), 78, false);
		measure(y.withTime(11, 15, 0, 0), 75, false);
		measure(y.withTime(11, 45, 0, 0), 90, true);
		measure(y.withTime(12, 10, 0, 0), 58, false);
		// Lies on today, outside Y, and is the sixth entry of the consumption line alongside Y's
		// five measures.
		measure(DateTime.now().minusMinutes(1), 66, false);
		app(y.withTime(8, 0, 0, 0), "com.d", Apps.AppStatus.REMOVED);
		app(y.withTime(9, 0, 0, 0), "com.d", Apps.AppStatus.ADDED);
		// The 10:05:30 to 10:09 rows share one ten-minute slot, which the consumption chart counts
		// as 4.
		app(y.withTime(10, 5, 30, 0), "com.a", Apps.AppStatus.ADDED);
		app(y.withTime(10, 6, 0, 0), "com.b", Apps.AppStatus.REMOVED);
		app(y.withTime(10, 6, 5, 0), "com.b", Apps.AppStatus.ADDED);
		app(y.withTime(10, 7, 0, 0), "com.c", Apps.AppStatus.REMOVED);
		app(y.withTime(10, 9, 0, 0), "com.c", Apps.AppStatus.ADDED);
		DatabaseManager db = DatabaseManager.getInstance();
		db.addServices(new Services(y.withTime(9, 0, 0, 0), "svc.B", 2, 0));
		db.addServices(new Services(y.withTime(11, 20, 0, 0), "svc.A", 3, 0));
		db.addServices(new Services(y.withTime(11, 30, 0, 0), "svc.A", 1, 0));
		db.addServices(new Services(y.withTime(11, 40, 0, 0), "svc.B", 2, 0));
		db.addServices(new Services(y.withTime(23, 30, 0, 0), "svc.C", 5, 0));
		db.addServices(new Services(y.withTime(23, 45, 0, 0), "svc.D", 1, 0));
	}

	private void start() {
		// setup() takes the activity through create, start, resume and visible, so the pager and
		// its first pages exist.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.pager);
		// Runs every task queued on the main looper while starting, so loaded page data is applied
		// before any assertion.
		ShadowLooper.idleMainLooper();
	}

	private static void measure(DateTime date, int battery, boolean airplane) {
		Measure m = new Measure();
		m.setDate(date);
		m.setBattery(battery);
		m.setAirplane(airplane);
		DatabaseManager.getInstance().addMeasure(m);
	}

	private void showPage(int page) {
		pager.setCurrentItem(page);
		// Without idling, the newly selected page would still show its old data or none.
		ShadowLooper.idleMainLooper();
	}

	/** The live pager page of that class (the summary tiles are other instances). */
	private <T extends Fragment> T page(Class<T> type) {
		// FragmentPagerAdapter adds its pages with the pager's id as container id; the summary
		// tiles share classes with some pages but not that id, so matching the type alone could
		// return a tile.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getId() == R.id.pager) {
				return type.cast(f);
			}
		}
		// A missing page fails the test with the class name rather than returning null.
		throw new AssertionError("no page " + type.getSimpleName());
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V view(Fragment f, int id) {
		// Unchecked: a wrong id or view type shows up as ClassCastException at the caller;
		// getView() is null until the fragment has a view.
		return (V) f.getView().findViewById(id);
	}

	/** "x=y" of every entry of a data set, x as a time of day HH:mm or as given. */
	private static List<String> points(IDataSet<?> set, boolean xIsTime) {
		List<String> points = new ArrayList<>();
		for (int i = 0; i < set.getEntryCount(); i++) {
			float x = set.getEntryForIndex(i).getX();
			// Float x holds epoch millis with a step of about two minutes, so the time is shifted
			// by 90 s and cut to HH:m, keeping tens of minutes: an entry near 10:05 reads "10:0",
			// one at 09:59 becomes 10:00:30 and reads "10:0" too. Non-time x prints as a float,
			// e.g. "1.0".
			points.add((xIsTime ? new DateTime((long) x).plusSeconds(90).toString("HH:mm").substring(0, 4) : "" + x)
					+ "=" + set.getEntryForIndex(i).getY());
		}
		return points;
	}

	private static List<Float> pieValues(PieChart chart) {
		List<Float> values = new ArrayList<>();
		IDataSet<?> set = chart.getData().getDataSetByIndex(0);
		for (int i = 0; i < set.getEntryCount(); i++) {
			values.add(set.getEntryForIndex(i).getY());
		}
		// Sorted ascending so the expected list does not depend on slice order.
		java.util.Collections.sort(values);
		return values;
	}

	private static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// ListItem rows give title and value; any other item is cast to AppRowItem and gives
			// title and icon resource id, so the app change rows compare drawable ids.
			rows.add(item instanceof ListItem ? ((ListItem) item).getTitle() + " " + ((ListItem) item).getValue()
					: ((AppRowItem) item).getTitle() + " " + ((AppRowItem) item).getIconRes());
		}
		return rows;
	}

	@Test
	public void summaryTilesOpenWithTheirData() {
		start();
		List<Fragment> tiles = new ArrayList<>();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// The tiles are found by this tag and kept in the fragment manager's order, which
			// fixes which index holds which chart.
			if ("** cl **".equals(f.getTag())) {
				tiles.add(f);
			}
		}
		assertEquals(4, tiles.size());
		assertEquals(6, ((CombinedChart) view(tiles.get(0), R.id.chart)).getData().getLineData().getEntryCount());
		// Same daily figure as the past days page: |80-78|+|78-75|+|75-90|+|90-58| = 52, over 3
		// hours 17.33, shown as 17.3 at day index 1.0.
		assertEquals("[1.0=17.3]", points(((BarChart) view(tiles.get(1), R.id.chart)).getData().getDataSetByIndex(0), false).toString());
		assertNotNull(((LineChart) view(tiles.get(2), R.id.chart)).getData());
		// the hour before the last service row (bounds excluded): only C
		assertEquals("[100.0]", pieValues((PieChart) view(tiles.get(3), R.id.chart)).toString());
	}

	@Test
	public void consumptionCountsChangesPerSlotAndTapListsThem() {
		start();
		showPage(1);
		CombinedChart chart = view(page(ConsumptionLineChartFragment.class), R.id.chart);
		// Five measures of Y plus the one a minute ago.
		assertEquals(6, chart.getData().getLineData().getEntryCount());
		// a removal with the same package back an hour or two minutes later is no update; com.b is
		assertEquals("[08:0=1.0, 09:0=1.0, 10:0=4.0]",
				points(chart.getData().getScatterData().getDataSetByIndex(0), true).toString());

		// Selecting near 10:05 picks the 10:0 slot entry, whose listener opens a dialog listing
		// that slot's changes: com.a added, com.b as one update, and com.c removed then added as
		// two rows.
		chart.selectNearest(y.withTime(10, 5, 0, 0).getMillis());
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.varList);
		assertEquals("[COM.A " + R.drawable.w75_plus + ", COM.B " + R.drawable.w75_refresh + ", COM.C "
				+ R.drawable.w75_minus + ", COM.C " + R.drawable.w75_plus + "]", rows(list.getAdapter()).toString());

		// Tapping the first row (com.a) starts an activity for that package's market details URI,
		// read back from the shadow activity.
		shadowOf(list).performItemClick(0);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.a"), store.getData());
	}

	@Test
	public void pastDaysTapOpensTheDayWhoseHourTapOpensItsServices() {
		start();
		showPage(2);
		PastDaysFragment pastDays = page(PastDaysFragment.class);
		BarChart bars = view(pastDays, R.id.chart);
		// |80-78|+|78-75|+|75-90|+|90-58| over 3 hours
		assertEquals("[1.0=17.3]", points(bars.getData().getDataSetByIndex(0), false).toString());
		// The second action toggles ignoring airplane-mode measures, stores the preference, shows
		// a toast and recomputes the bars.
		view(pastDays, R.id.actionB).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(PreferenceStore.getBoolean(context, "ignoreonairplanemode"));
		assertEquals(context.getString(R.string.ignore_airplane), ShadowToast.getTextOfLatestToast());
		// without the airplane measure: 22 / 3
		assertEquals("[1.0=7.3]", points(bars.getData().getDataSetByIndex(0), false).toString());

		// Selecting the bar at x 1.0 opens that day's hours on page 3.
		bars.selectNearest(1f);
		ShadowLooper.idleMainLooper();
		assertEquals(3, pager.getCurrentItem());
		ChartData<?> hours = ((LineChart) view(page(UsageChartFragment2.class), R.id.chart)).getData();
		assertEquals("[10:0=2.0, 11:0=0.0, 12:0=0.0]", points(hours.getDataSetByIndex(0), true).toString());
		// the airplane line marks hour 11 just above the peak, charging marks none
		assertEquals(4.5f, hours.getDataSetByIndex(2).getEntryForIndex(1).getY(), 0f);
		assertEquals(Float.POSITIVE_INFINITY, hours.getDataSetByIndex(1).getEntryForIndex(1).getY(), 0f);

		((LineChart) view(page(UsageChartFragment2.class), R.id.chart)).selectNearest(y.withTime(11, 0, 0, 0).getMillis());
		ShadowLooper.idleMainLooper();
		assertEquals(4, pager.getCurrentItem());
		// The service pages share this static window start; the tap on hour 11 sets it to 11:00.
		assertEquals(y.withTime(11, 0, 0, 0).getMillis(), ServiceFragmentBase.viewStart);
		// 11:00-12:00: A twice, B once, weighted by their sums over the day (4 and 4)
		assertEquals("[33.0, 67.0]", pieValues((PieChart) view(page(ServicePieChartFragment.class), R.id.chart)).toString());
	}

	@Test
	public void datePickerIsProOnlyAndPicksTheDay() {
		start();
		showPage(4);
		ServicePieChartFragment services = page(ServicePieChartFragment.class);
		// Kept so the unlicensed pick can be shown to leave the window unchanged.
		long viewStart = ServiceFragmentBase.viewStart;
		view(services, R.id.tvTitle0).performClick();
		DateTimeReminderDialog dialog = (DateTimeReminderDialog) ShadowDialog.getLatestDialog();
		dialog.setDateTime(y.withTime(15, 0, 0, 0));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(R.string.sa_this_is_a_pro_feature), ShadowToast.getTextOfLatestToast());
		assertEquals(viewStart, ServiceFragmentBase.viewStart);

		// With the licence stored, the same pick is applied instead of refused with a toast.
		LicenseActivity.setLicensed(context, true);
		view(services, R.id.tvTitle0).performClick();
		dialog = (DateTimeReminderDialog) ShadowDialog.getLatestDialog();
		dialog.setDateTime(y.withTime(15, 0, 0, 0));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// the picked day, its last SERVICES_INTERVAL hour: 23:00-24:00, C and D once, 5:1
		assertEquals(y.plusDays(1).getMillis(), ServiceFragmentBase.viewEnd);
		// C at 5 and D at 1 split 5:1, so 1/6 = 16.7 rounds to 17 and 5/6 = 83.3 to 83.
		assertEquals("[17.0, 83.0]", pieValues((PieChart) view(services, R.id.chart)).toString());
	}

	@Test
	public void dateDialogTitleFollowsTheTimeTab() {
		start();
		showPage(4);
		view(page(ServicePieChartFragment.class), R.id.tvTitle0).performClick();
		DateTimeReminderDialog dialog = (DateTimeReminderDialog) ShadowDialog.getLatestDialog();
		dialog.setDateTime(y.withTime(15, 0, 0, 0));
		((TabHost) dialog.findViewById(R.id.tabhost)).setCurrentTab(1);
		((TimePicker) dialog.findViewById(R.id.tpReminder)).setCurrentHour(9);
		assertEquals(y.toString(context.getString(R.string.EEE_dd_MMM_yyyy)) + "\n09:00", shadowOf(dialog).getTitle());
	}

	@Test
	public void monthViewBroadcastsTheTappedDayAtMidnight() {
		// it opens on the month of the last measure, taken in the afternoon
		DateTime today = y.plusDays(1);
		// No start() here: the view opens on the month of this latest measure, today's, so cell
		// tag 1 is today's month day 1.
		measure(today.withTime(15, 30, 0, 0), 50, false);
		MonthView month = new MonthView(context);
		month.setDialog(new AlertDialog.Builder(context).create());
		month.findViewWithTag(1).performClick();
		// The last broadcast sent is the one from the tap, carrying that day's midnight in millis.
		List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
		assertEquals(today.withDayOfMonth(1).getMillis(),
				sent.get(sent.size() - 1).getLongExtra("CALENDAR_DAY_SELECTED", 0));
	}

	@Test
	public void csvExportWritesThePageAndSharesIt() throws Exception {
		start();
		showPage(2);
		view(page(PastDaysFragment.class), R.id.actionA).performClick();
		Intent chooser = null;
		// The chooser arrives asynchronously, so this polls up to 100 × 50 ms = 5 s; if none
		// arrives, chooser stays null and reading its extra fails.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(50);
			chooser = shadowOf(activity).getNextStartedActivity();
		}
		ShadowLooper.idleMainLooper();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/csv", send.getType());
		File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "bstats").getCanonicalPath(),
				csv.getParentFile().getCanonicalPath());
		// The name is ex__, two groups of six digits and .csv, so only its shape is checked.
		assertTrue(csv.getName().matches("ex__\\d{6}_\\d{6}\\.csv"));
		assertEquals("date,daily_usage\n" + y.toString("yyyy-MM-dd") + ",17.3\n",
				FileUtils.readFileToString(csv, StandardCharsets.UTF_8));
	}

	@Test
	public void daysCsvKeepsTheDecimalPointInACommaLocale() {
		// A German default locale writes 17,3 with a comma; the CSV must still contain 17.3.
		Locale.setDefault(Locale.GERMANY);
		assertEquals("date,daily_usage\n" + y.toString("yyyy-MM-dd") + ",17.3\n",
				new UsageData(context, y, y.plusDays(1)).toCsv());
	}

	@Test
	public void listModeDaysListOpensTheHoursOfATappedDay() throws Exception {
		LicenseActivity.setLicensed(context, true);
		start();
		// Reads the activity's private action button by reflection and clicks it; the list
		// fragments looked up below show the pager then holds the list pages.
		java.lang.reflect.Field modeButton = TellaroActivity.class.getDeclaredField("actionButtonA");
		modeButton.setAccessible(true);
		((View) modeButton.get(activity)).performClick();
		ShadowLooper.idleMainLooper();
		showPage(2);
		// the app changes list next to it: updates merged, a return after an hour or minutes is not
		ListView changes = view(page(ConsumptionLineChartFragment2.class), R.id.chartList);
		// Six rows: com.d removed and added, com.a added, com.b as one merged update, com.c
		// removed and added.
		assertEquals(6, changes.getAdapter().getCount());

		ListView days = view(page(UsageChartFragment.class), R.id.chartList);
		assertEquals("[" + y.toString(context.getString(R.string.EE_dd_MM)) + " 17.3 %]", rows(days.getAdapter()).toString());
		// Tapping the only day row moves the pager to page 3 with that day's hourly list.
		shadowOf(days).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals(3, pager.getCurrentItem());
		UsageChartFragment3 hours = page(UsageChartFragment3.class);
		assertEquals("[10:00 - 11:00 2 %, 11:00 - 12:00 0 %, 12:00 - 13:00 0 %]",
				rows(((ListView) view(hours, R.id.chartList)).getAdapter()).toString());

		// its date picker opens at the range's first day, the first measure
		view(hours, R.id.tvTitle0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker opens on the range's first measure, Y at 10:00.
		assertEquals(y.withTime(10, 0, 0, 0), ((DateTimeReminderDialog) dialog).getDateTime());
	}

	@Test
	public void pagesTheAdapterMakesGetItsArgs() {
		start();
		// as a tap on a day of the past days chart: a new adapter with the day for page 3
		Bundle day = new Bundle();
		// Bundle keys read by the adapter: the range bounds and the day the hours page shows.
		day.putLong("startFrom", y.getMillis());
		day.putLong("endTo", y.plusDays(1).getMillis());
		day.putLong("toDate", y.getMillis());
		pager.setAdapter(new StatsPagerAdapter(activity, day, activity.getSupportFragmentManager()));
		showPage(3);
		ChartData<?> hours = ((LineChart) view(page(UsageChartFragment2.class), R.id.chart)).getData();
		assertEquals("[10:0=2.0, 11:0=0.0, 12:0=0.0]", points(hours.getDataSetByIndex(0), true).toString());

		// list mode: the app changes page gets the window up to 09:30 (and Period minutes)
		Bundle morning = new Bundle();
		morning.putLong("startFrom", y.getMillis());
		morning.putLong("endTo", y.plusDays(1).getMillis());
		morning.putLong("fromDate", y.getMillis());
		morning.putLong("toDate", y.withTime(9, 30, 0, 0).getMillis());
		// With toDate at 09:30 only the two com.d rows, at 08:00 and 09:00, fall inside, so the
		// list holds 2.
		pager.setAdapter(new ChartPagerAdapter(activity, morning, activity.getSupportFragmentManager()));
		showPage(1);
		assertEquals(2, ((ListView) view(page(ConsumptionLineChartFragment2.class), R.id.chartList)).getAdapter().getCount());
	}

	@Test
	public void chartPagesLoadOnAWorkerAndSetTheirChartOnTheMainThread() {
		LicenseActivity.setLicensed(context, true);
		start();
		List<Class<? extends Fragment>> pages = java.util.Arrays.asList(ConsumptionLineChartFragment.class,
				PastDaysFragment.class, UsageChartFragment2.class, ServicePieChartFragment.class);
		// Page p is checked against pages.get(p - 1), the chart page the pager shows at that
		// index.
		for (int p = 1; p <= 4; p++) {
			showPage(p);
			Fragment page = page(pages.get(p - 1));
			Chart<?> chart = view(page, R.id.chart);
			// The data shown before the pick, compared by identity below.
			Object shown = chart.getData();
			view(page, R.id.tvTitle0).performClick();
			DateTimeReminderDialog dialog = (DateTimeReminderDialog) ShadowDialog.getLatestDialog();
			dialog.setDateTime(y.withTime(15, 0, 0, 0));
			// Runs what opening the dialog queued, so only the Save click's own task is left for
			// runOneTask.
			ShadowLooper.idleMainLooper();
			// Runs the load on a new thread and joins it, so the background part leaves the main
			// thread but finishes before performClick returns.
			ShadowPausedAsyncTask.overrideExecutor(work -> {
				Thread worker = new Thread(work);
				worker.start();
				try {
					worker.join();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			});
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// the Save click: the page's load has run on the worker, its result waits for the main thread
			shadowOf(Looper.getMainLooper()).runOneTask();
			// The loaded result is still queued, so the chart holds the same data object.
			assertSame(pages.get(p - 1).getSimpleName(), shown, chart.getData());
			ShadowLooper.idleMainLooper();
			// Idling ran the posted result, which replaced the chart's data.
			assertNotSame(pages.get(p - 1).getSimpleName(), shown, chart.getData());
			// Restores inline loading for the next page's start and dialog.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}
	}

	@Test
	public void lastDaySwipeStepsTheLineChartADayBack() {
		// today's 00:00 measure only closes Y's last hour; the hour now is still open
		measure(y.plusDays(1), 60, false);
		// A measure in the current, still open hour.
		measure(DateTime.now(), 64, false);
		start();
		showPage(3);
		UsageChartFragment2 lastDay = page(UsageChartFragment2.class);
		IDataSet<?> today = ((LineChart) view(lastDay, R.id.chart)).getData().getDataSetByIndex(0);
		// Start of the current hour as float millis; every entry must lie before it, so the open
		// hour has no entry.
		float openHour = DateTime.now().hourOfDay().roundFloorCopy().getMillis();
		for (int i = 0; i < today.getEntryCount(); i++) {
			assertTrue(points(today, true).toString(), today.getEntryForIndex(i).getX() < openHour);
		}
		// what a swipe from left to right calls: from today to yesterday
		lastDay.onLeftToRightSwipe();
		ShadowLooper.idleMainLooper();
		ChartData<?> hours = ((LineChart) view(lastDay, R.id.chart)).getData();
		// After the step back the chart shows Y's hours, the same as when a day bar is tapped.
		assertEquals("[10:0=2.0, 11:0=0.0, 12:0=0.0]", points(hours.getDataSetByIndex(0), true).toString());
	}
}
