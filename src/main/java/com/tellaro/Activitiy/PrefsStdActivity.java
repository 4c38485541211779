/*
 * Runs a settings screen as a fixed list of twenty rows, where each list position is tied to one
 * preference or action. A click toggles a value in PreferenceStore, opens a choice dialog, or
 * starts a backup, import, delete or debug-mail flow, and then redraws only the clicked row.
 * Dialogs and background export or import threads report back through the shared handler, which
 * shows their message, restarts the app when the sender is a ListChoiceDialog or
 * DatabaseImportThread, and redraws the row. onCreate opens the static PrefsStore, onStart
 * rebuilds the list, and onResume redraws the last clicked row. The static helpers refresh
 * home-screen widgets, relaunch the app and mail debug files, and other code can call them with
 * any Context.
 */
package com.tellaro.Activitiy;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tellaro.R;
import com.tellaro.Service.BStatsService;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.Util.MenuItem;
import com.tellaro.Util.MenuItemAdapter;
import com.tellaro.Util.NamedString;
import com.tellaro.Util.ThemeManager;
import com.tellaro.Widget.WConsumptionProvider;
import com.tellaro.Widget.WCurrentUsageProvider;
import com.tellaro.Widget.WServicesPieProvider;
import com.tellaro.Widget.WUsageBarProvider;
import com.tellaro.Widget.WUsageLineProvider;
import com.tellaro.prefs.PrefsStore;
import com.tellaro.prefs2.PreferenceStore;
import com.tellaro.dialog.ListChoiceDialog;
import com.tellaro.dialog.PromoCodeDialog;
import com.tellaro.dialog.RangeValueDialog;
import com.tellaro.export.DatabaseExportThread;
import com.tellaro.export.DatabaseImportThread;
import com.tellaro.datalayer.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrefsStdActivity extends TellaroActivity {

	/**
	 * Static, so every instance shares one store and each onCreate replaces it. It is opened in
	 * onCreate, closed just before an import, and reopened by clearStatsState after a delete.
	 */
	public static PrefsStore prefsManager;
	/**
	 * Holds exactly itemCount slots, and the slot index equals the list position used by the
	 * switches in onItemClick and refreshSelectedItem. Each updateXItem method writes its own
	 * fixed slot with set, so the list must already be filled before any of them runs.
	 */
	private ArrayList<MenuItem> prefItems;

	private static final Logger log = LoggerFactory.getLogger(PrefsStdActivity.class);

	private static String logTag = PrefsStdActivity.class.getSimpleName();

	/**
	 * Must equal the number of slots, 0 to 19. A new row needs a larger count, a new update
	 * method, and matching cases in buildItems, refreshSelectedItem and onItemClick.
	 */
	private final int itemCount = 20;
	private ListView listView;

	/**
	 * -1 means no row has been clicked yet, and refreshSelectedItem then does nothing. Otherwise
	 * it keeps the last clicked position, so a dialog or thread that answers later redraws that
	 * row.
	 */
	private int selectedPosition = -1;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it. Activity fields
	 * are set up on the main thread, so messages from the export and import threads are handled on
	 * the UI thread, where touching views and showing toasts is allowed.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Two keys are read: "classofthread" names the class that sent the message, and
			// "messagefromthread" is toast text. An empty bundle, such as the one the send-stats
			// dialog posts, only triggers the row redraw at the end.
			Bundle data = msg.getData();

			// a theme change or a database import needs an app restart
			if (data.containsKey("classofthread")) {
				if (data.getString("classofthread").equals(
						ListChoiceDialog.class.getName())) {
					// The test looks only at the sender class. Any ListChoiceDialog message that
					// carries this key restarts the app, whatever preference it saved.
					restartApp(PrefsStdActivity.this.getApplicationContext());
				}
				if (data.getString("classofthread").equals(
						DatabaseImportThread.class.getName())) {
					restartApp(PrefsStdActivity.this.getApplicationContext());
				}
			}

			// Shown in addition to a restart when both keys are present.
			if (data.containsKey("messagefromthread")) {
				Toast.makeText(PrefsStdActivity.this,
						data.getString("messagefromthread"), Toast.LENGTH_LONG)
						.show();
			}

			// Runs for every message, so the row clicked earlier now shows the value that the
			// dialog or thread just stored.
			refreshSelectedItem();
			Log.d(logTag, getClass().toString());
		}
	};

	/**
	 * Slot 18; the value text comes from the "autostart" preference.
	 */
	private void updateAutostartItem() {
		prefItems.set(18, new MenuItem(
				getString(R.string.pa_autostart_on_boot),
				getAutostartText(), "", true, true));

	}

	/**
	 * Slot 19 is an action, so it has no value text.
	 */
	private void updateDebugInfoItem() {
		prefItems.set(19, new MenuItem(getString(R.string.pa_send_debug_info),
				"", "", true, false));

	}

	/**
	 * Fills every slot from 0 to 19 in order and returns the same list object, not a copy. The
	 * adapter keeps that object, so later set calls change what the rows show.
	 */
	private ArrayList<MenuItem> buildItems() {

		updateProItem();
		updateBackupItem();
		updateExportItem();
		updateImportItem();
		updateDeleteItem();
		updatePeriodItem();
		updateThemeItem();
		updateHourNotificationItem();
		updateHourThresholdItem();
		updateDayNotificationItem();
		updateDayThresholdItem();
		updateSoundItem();
		updateVibrateItem();
		updateLedItem();
		updateIntervalItem();
		updateUsageIntervalItem();
		updateServicesIntervalItem();
		updateSendItem();
		updateAutostartItem();
		updateDebugInfoItem();
		return prefItems;

	}

	/**
	 * Rebuilds only the clicked slot and then asks the adapter to redraw the on-screen row, so the
	 * whole list is not rebound. Positions 7 and 9 also rebuild the threshold row under them,
	 * because that row reads the notification switch.
	 */
	private void refreshSelectedItem() {

		if (selectedPosition != -1) {

			int firstVisiblePosition = listView.getFirstVisiblePosition();
			// getChildAt takes an index among the rows that are currently attached, not an adapter
			// position. For example, a selected position of 12 with first visible 8 gives child 4.
			int childIndex = selectedPosition - firstVisiblePosition;
			View item = listView.getChildAt(childIndex);

			switch (selectedPosition) {

			case 0:
				updateProItem();
				break;
			case 1:
				updateBackupItem();
				break;
			case 2:
				updateExportItem();
				break;
			case 3:
				updateImportItem();
				break;
			case 4:
				updateDeleteItem();
				break;
			case 5:
				updatePeriodItem();
				break;
			case 6:
				updateThemeItem();
				break;
			case 7:
				// Row 8 is rebuilt as well, because it reads "enablehournotifications", which this
				// click has just flipped.
				updateHourNotificationItem();
				updateHourThresholdItem();
				break;
			case 8:
				updateHourThresholdItem();
				break;
			case 9:
				// Row 10 is rebuilt as well, because it reads "enabledaynotifications".
				updateDayNotificationItem();
				updateDayThresholdItem();
				break;
			case 10:
				updateDayThresholdItem();
				break;
			case 11:
				updateSoundItem();
				break;
			case 12:
				updateVibrateItem();
				break;
			case 13:
				updateLedItem();
				break;
			case 14:
				updateIntervalItem();
				break;
			case 15:
				updateUsageIntervalItem();
				break;
			case 16:
				updateServicesIntervalItem();
				break;
			case 17:
				updateSendItem();
				break;
			case 18:
				updateAutostartItem();
				break;
			case 19:
				updateDebugInfoItem();
				break;

			}

			// Passes the visible child as the recycled view so the adapter can rebind that row
			// from the updated slot. The returned view is not used.
			listView.getAdapter().getView(selectedPosition, item, listView);

		}

	}

	private String getBackupText() {

		// Boolean.parseBoolean returns true only for "true", in any letter case. A missing key
		// (null) or any other text gives false, so the row shows "no".
		boolean backupsEnabled = Boolean.parseBoolean(PreferenceStore.getString(this,
				"bks"));

		if (backupsEnabled) {
			return getString(R.string.pa_yes);
		} else {
			return getString(R.string.pa_no);
		}

	}

	private String getHourNotificationText() {

		// Same yes/no mapping as getBackupText, here applied to the hour notification switch.
		boolean hourNotificationsEnabled = Boolean.parseBoolean(PreferenceStore.getString(this,
				"enablehournotifications"));

		if (hourNotificationsEnabled) {
			return getString(R.string.pa_yes);
		} else {
			return getString(R.string.pa_no);
		}
	}

	private String getDayNotificationText() {

		// Same mapping, here applied to the day notification switch.
		boolean dayNotificationsEnabled = Boolean.parseBoolean(PreferenceStore.getString(this,
				"enabledaynotifications"));

		if (dayNotificationsEnabled) {
			return getString(R.string.pa_yes);
		} else {
			return getString(R.string.pa_no);
		}
	}

	private String getSoundText() {

		// Same yes/no mapping; row 11 flips this key without a license check.
		boolean soundEnabled = Boolean.parseBoolean(PreferenceStore.getString(this,
				"notificationsound"));

		if (soundEnabled) {
			return getString(R.string.pa_yes);
		} else {
			return getString(R.string.pa_no);
		}
	}

	private String getVibrateText() {

		// Same mapping; row 12 flips this key without a license check.
		boolean vibrate = Boolean.parseBoolean(PreferenceStore.getString(
				this, "notificationvibrate"));

		if (vibrate) {
			return getString(R.string.pa_yes);
		} else {
			return getString(R.string.pa_no);
		}
	}

	private String getLedText() {

		// Same mapping; row 13 flips this key.
		boolean ledEnabled = Boolean.parseBoolean(PreferenceStore.getString(
				this, "notificationled"));

		if (ledEnabled) {
			return getString(R.string.pa_yes);
		} else {
			return getString(R.string.pa_no);
		}
	}

	/**
	 * Compares the stored int with the two style resource ids. It returns null when the value
	 * matches neither. The name it returns is also passed to the theme dialog as the current
	 * choice.
	 */
	private String getThemeName() {

		String themeName = null;

		if (PreferenceStore.getInt(this, "currenttheme") == R.style.AppTheme_Dark) {
			themeName = "Dark";
		}

		if (PreferenceStore.getInt(this, "currenttheme") == R.style.AppTheme_Light) {
			themeName = "Light";
		}

		return themeName;

	}

	/**
	 * Maps two flags to three labels. If allowsend is false the result is "no" whatever sendwifi
	 * holds. If allowsend and sendwifi are both true the result is wifi-only. If only allowsend is
	 * true the result is "yes". Row 17's dialog writes both flags together to reach these states.
	 */
	private String getSendStatsText() {

		boolean canSend = Boolean.parseBoolean(PreferenceStore.getString(
				this, "allowsend"));
		boolean sendOnlyWifi = Boolean.parseBoolean(PreferenceStore
				.getString(this, "sendwifi"));
		String sendOption;

		if (canSend == true) {
			if (sendOnlyWifi == true) {
				sendOption = getString(R.string.pa_send_but_only_wifi);
			} else {
				sendOption = getString(R.string.pa_yes);
			}
		} else {
			sendOption = getString(R.string.pa_no);
		}
		return sendOption;

	}

	private String getAutostartText() {

		boolean autostartEnabled = Boolean.parseBoolean(PreferenceStore
				.getString(this, "autostart"));

		if (autostartEnabled == true) {
			return getString(R.string.pa_yes);
		} else {
			return getString(R.string.pa_no);
		}
	}

	private void resetDatabase() {

		// Drops and recreates every stats table, then broadcasts to the widgets so they redraw
		// from the emptied data.
		DatabaseManager.getInstance().dropAndCreateAllTables();
		updateWidgets(this);
	}

	private void clearStatsState() {
		// The reopen must come first, because setDefaults writes through this store.
		prefsManager.openDatabase(); // a restore closed it
		prefsManager.setDefaults();
	}


	/**
	 * For each of the five widget providers, asks how many instances are placed on the home
	 * screen. A broadcast goes only to providers that have at least one instance. Each intent is
	 * explicit to its provider class, so only that receiver gets it.
	 */
	public static void updateWidgets(Context context) {

		AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(context);

		int[] currentUsageIds = widgetManager.getAppWidgetIds(new ComponentName(
				context, WCurrentUsageProvider.class));

		Log.d(logTag, "WCurrentUsageProvider appWidgetIDs: " + currentUsageIds.length);

		// No installed instances gives an empty id array, and the provider is skipped.
		if (currentUsageIds.length != 0) {
			Intent updIntent = new Intent(context,
					WCurrentUsageProvider.class);
			// All five providers receive this same action string.
			updIntent.setAction("com.tellaro.UPDATE_BSTATS_WIDGET");
			context.sendBroadcast(updIntent);
		}

		int[] consumptionIds = widgetManager.getAppWidgetIds(new ComponentName(
				context, WConsumptionProvider.class));

		Log.d(logTag, "WConsumptionProvider appWidgetIDs: " + consumptionIds.length);

		if (consumptionIds.length != 0) {
			Intent updIntent = new Intent(context,
					WConsumptionProvider.class);
			updIntent.setAction("com.tellaro.UPDATE_BSTATS_WIDGET");
			context.sendBroadcast(updIntent);
		}

		int[] usageLineIds = widgetManager.getAppWidgetIds(new ComponentName(
				context, WUsageLineProvider.class));

		Log.d(logTag, "WUsageLineProvider appWidgetIDs: " + usageLineIds.length);

		if (usageLineIds.length != 0) {
			Intent updIntent = new Intent(context,
					WUsageLineProvider.class);
			updIntent.setAction("com.tellaro.UPDATE_BSTATS_WIDGET");
			context.sendBroadcast(updIntent);
		}

		int[] usageBarIds = widgetManager.getAppWidgetIds(new ComponentName(
				context, WUsageBarProvider.class));

		Log.d(logTag, "WUsageBarProvider appWidgetIDs: " + usageBarIds.length);

		if (usageBarIds.length != 0) {
			Intent updIntent = new Intent(context,
					WUsageBarProvider.class);
			updIntent.setAction("com.tellaro.UPDATE_BSTATS_WIDGET");
			context.sendBroadcast(updIntent);
		}

		int[] servicesPieIds = widgetManager.getAppWidgetIds(new ComponentName(
				context, WServicesPieProvider.class));

		Log.d(logTag, "WServicesPieProvider appWidgetIDs: " + servicesPieIds.length);

		if (servicesPieIds.length != 0) {
			Intent updIntent = new Intent(context,
					WServicesPieProvider.class);
			updIntent.setAction("com.tellaro.UPDATE_BSTATS_WIDGET");
			context.sendBroadcast(updIntent);
		}

	}
	
	/**
	 * Asks the package manager for this package's launcher intent and starts it. CLEAR_TOP removes
	 * activities stacked above that activity if it is already in the task. The "restarted" extra
	 * lets the launched activity tell this start apart from a normal launch. The activity stack is
	 * relaunched; the process itself keeps running.
	 */
	public static void restartApp(Context context)  {
	    
	    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	    launchIntent.putExtra("restarted", true);
	    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    context.startActivity(launchIntent);
	    
	}

	/**
	 * Exports the databases to external storage first. It then gathers whichever of the log, stats
	 * database and prefs database exist, zips them, copies the zip to a fixed shared path and
	 * opens a mail composer with that zip attached. Every exception is logged and swallowed, so
	 * the caller sees no failure.
	 */
	public static void sendDebugLog(Context context, String mailSubject) {

		try {

			BStatsUtility.exportDatabases(context);

			File sd = Environment.getExternalStorageDirectory();

			// Each path is resolved against the external storage root, not the app's private
			// files.
			File logFile = new File(sd, "/bstats/log.txt");
			File dbFile = new File(sd, "/bstats/debug/BStats.db");
			File prefsDbFile = new File(sd, "/bstats/debug/Prefs.db");

			ArrayList<File> filesToZip = new ArrayList<File>();

			if (logFile.exists())
				filesToZip.add(logFile);
			if (dbFile.exists())
				filesToZip.add(dbFile);
			if (prefsDbFile.exists())
				filesToZip.add(prefsDbFile);

			// When none of the three files exist, nothing is zipped and no mail screen opens.
			if (filesToZip.size() > 0) {

				File[] files = new File[filesToZip.size()];
				filesToZip.toArray(files);

				File zippedLog = BStatsUtility
						.zipFiles(context, files);

				File sharedZippedDebugLog = new File(sd,
						"/bstats/debug/debug.zip");
				// The attachment URI below points at this copy, not at the file that zipFiles
				// returned.
				org.apache.commons.io.FileUtils.copyFile(zippedLog, sharedZippedDebugLog);

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@mail.example" });

				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
				emailIntent.setType("application/text");
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
						+ sharedZippedDebugLog.getAbsolutePath()));
				context.startActivity(emailIntent);

			}

		} catch (Exception e) {
			
			log.error("BSTATS", e);
			e.printStackTrace();
		}

	}

	private void updateProItem() {

		// Slot 0 is a fixed title when the license check passes, or a promo-code prompt when it
		// does not. Clicking row 0 opens the promo dialog only in the second case.
		if (LicenseActivity.isPro(this))

			prefItems.set(0, new MenuItem("BStats Pro", "", "", true, true));
		else

			prefItems.set(0, new MenuItem(
					getString(R.string.i_have_a_promotional_code), "", "",
					true, true));
	}

	private void updateBackupItem() {

		// Slot 1 shows yes or no for the "bks" flag, which also picks the backup and import flow
		// in startBackup and startImport.
		prefItems.set(1, new MenuItem(getString(R.string.pa_multiple_backup),
				getBackupText(), "", true, true));
	}

	private void updateExportItem() {

		prefItems.set(2,
				new MenuItem(getString(R.string.a_export), "", "", true, true));
	}

	private void updateImportItem() {
		prefItems.set(3,
				new MenuItem(getString(R.string.a_import), "", "", true, true));
	}

	private void updateDeleteItem() {

		prefItems.set(4, new MenuItem(getString(R.string.a_delete_stats), "",
				"", true, false));
	}

	private void updatePeriodItem() {
		// The value text is the stored int turned into text by string concatenation. The third
		// argument is the section heading text; the same argument carries the notifications,
		// consumption, past-days and most-active-apps headings on later rows.
		prefItems.set(5, new MenuItem(getString(R.string.pa_minutes), ""
				+ PreferenceStore.getInt(this, "Period"), getString(R.string.pa_general),
				true, true));
	}

	private void updateThemeItem() {
		prefItems.set(6, new MenuItem(getString(R.string.pa_theme),
				getThemeName(), "", true, false));
	}

	private void updateHourNotificationItem() {
		prefItems.set(7,
				new MenuItem(getString(R.string.pa_notifications_hour_enable),
						getHourNotificationText(),
						getString(R.string.pa_notifications), true, true));
	}

	private void updateHourThresholdItem() {

		// The value is the stored number followed by "%". The fourth argument follows the hour
		// notification switch, which is why refreshSelectedItem rebuilds this row after a click on
		// row 7.
		prefItems.set(8,
				new MenuItem(getString(
						R.string.pa_notifications_hour_when_more_than)

				, "" + PreferenceStore.getDouble(this, "enablehournotificationsmorethan")
						+ "%", "", PreferenceStore.getBoolean(this,
						"enablehournotifications"), true));
	}

	private void updateDayNotificationItem() {

		prefItems.set(9,
				new MenuItem(getString(R.string.pa_notifications_day_enable),
						getDayNotificationText(), "", true, true));
	}

	private void updateDayThresholdItem() {
		// Mirrors row 8, but for the day threshold and the day notification switch.
		prefItems.set(10,
				new MenuItem(getString(
						R.string.pa_notifications_day_when_more_than)

				, "" + PreferenceStore.getDouble(this, "enabledaynotificationsmorethan")
						+ "%", "", PreferenceStore.getBoolean(this,
						"enabledaynotifications"), true));
	}

	private void updateSoundItem() {

		// The fourth argument here is the license state instead of true. The click handler for
		// this row toggles the value without checking the license.
		prefItems
				.set(11,
						new MenuItem(getString(
								R.string.pa_notifications_sound), getSoundText(),
								"", LicenseActivity.isPro(this),
								true));
	}

	private void updateVibrateItem() {
		prefItems.set(12,
				new MenuItem(getString(R.string.pa_notifications_vibrate),
						getVibrateText(), "", LicenseActivity.isPro(this),
						true));
	}

	private void updateLedItem() {
		prefItems.set(13,
				new MenuItem(getString(R.string.pa_notifications_led),
						getLedText(), "", LicenseActivity.isPro(this),
						false));
	}

	private void updateIntervalItem() {
		// Shows the stored day count. Row 14's dialog offers 7, 3, 2 or 1, and only after a
		// license check.
		prefItems.set(14,
				new MenuItem(getString(R.string.pa_interval), ""
						+ PreferenceStore.getInt(this, "DAYS_INTERVAL"),
						getString(R.string.pa_consumption), true, false));
	}

	private void updateUsageIntervalItem() {
		// Shows the stored day count. Row 15's dialog offers 7, 3 or 1.
		prefItems.set(15, new MenuItem(getString(R.string.pa_interval_usage), ""
				+ PreferenceStore.getInt(this, "USAGE_INTERVAL"),
				getString(R.string.pa_past_days), true, false));
	}

	private void updateServicesIntervalItem() {
		// Shows the stored hour count. Row 16's dialog offers 24, 18, 12, 6 or 1.
		prefItems.set(16, new MenuItem(
				getString(R.string.pa_interval_services), ""
						+ PreferenceStore.getInt(this, "SERVICES_INTERVAL"),
				getString(R.string.pa_most_active_apps), true, true));
	}

	private void updateSendItem() {
		prefItems.set(17, new MenuItem(getString(R.string.pa_send_stats),
				getSendStatsText(), "", true, true));
	}

	/**
	 * Runs on every onStart, so the list and adapter are built fresh each time the screen becomes
	 * visible. The capacity constructor alone leaves size 0, and set would throw
	 * IndexOutOfBoundsException. The loop therefore fills every slot with a blank item before
	 * buildItems overwrites them.
	 */
	public void setupList() {

		prefItems = new ArrayList<MenuItem>(itemCount);

		for (int i = 0; i < itemCount; i++)
			prefItems.add(new MenuItem());

		listView = (ListView) findViewById(R.id.prefsDonatelList);
		MenuItemAdapter adapter = new MenuItemAdapter(this, R.layout.rowsettings,
				buildItems());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {

				boolean value;
				// Stored before any dialog opens, so a handler message that arrives after the
				// dialog closes redraws this row.
				PrefsStdActivity.this.selectedPosition = position;
				String oldValue;
				String[] valuesToCompare = null;

				FragmentManager fm = getFragmentManager();

				switch (position) {

				case 0:
					if (!LicenseActivity.isPro(PrefsStdActivity.this)) {

						PromoCodeDialog promoCodeDialog = new PromoCodeDialog();

						promoCodeDialog.show(fm, "");

					}
					break;
				case 1:

					// Only a licensed user can flip "bks". Otherwise a toast explains that the
					// feature needs a license.
					if (LicenseActivity.isPro(PrefsStdActivity.this)) {

						value = PreferenceStore.getBoolean(PrefsStdActivity.this,
								"bks");
						PreferenceStore.setValue(PrefsStdActivity.this,
								"bks", !value);

					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.sa_this_is_a_pro_feature),
								Toast.LENGTH_SHORT).show();
						if (!PreferenceStore.getBoolean(
								PrefsStdActivity.this, "bks"))
							PreferenceStore.setValue(PrefsStdActivity.this,
									"bks", false);
					}

					break;
				case 2:

					startBackup();

					break;

				case 3:

					startImport();

					break;
				case 4:

					startDelete();

					break;
				case 5:

					// The period can change only while the stats service is stopped. Otherwise a
					// toast asks the user to stop it first.
					if (!BStatsService
							.isServiceRunning(PrefsStdActivity.this)) {

						String[] periodChoices = null;

						// The extra one-minute choice appears only when this stored int equals
						// View.VISIBLE. For example, VISIBLE gives four choices, 20/15/10/1, and
						// any other value gives three.
						int preferencesVisibility = PreferenceStore.getInt(PrefsStdActivity.this, "advprefsvisibility");
						
						if (preferencesVisibility == View.VISIBLE) {
							periodChoices = new String[4];
							periodChoices[0] = "20";
							periodChoices[1] = "15";
							periodChoices[2] = "10";
							periodChoices[3] = "1";
						} else {
							periodChoices = new String[3];
							periodChoices[0] = "20";
							periodChoices[1] = "15";
							periodChoices[2] = "10";
						}

						// The current value is passed as text so the dialog can mark the matching
						// choice, for example "15".
						oldValue = ""
								+ PreferenceStore.getInt(PrefsStdActivity.this,
										"Period");

						new ListChoiceDialog(
								PrefsStdActivity.this
										.getString(R.string.pa_dialog_minutes),
								periodChoices, oldValue, "Period", handler,
								themeManager).show(fm, "taggg");

					} else {
						Toast.makeText(
								PrefsStdActivity.this,
								getString(R.string.a_change_interval_alert),
								Toast.LENGTH_SHORT).show();
					}

					break;
				case 6:

					// The labels are the two theme names, and the values are their style resource
					// ids as text. The dialog saves the id under "currenttheme" and also gets a
					// restart notice. getThemeName can supply null as the current choice when the
					// stored id matches neither theme.
					String[] keys = { "Dark", "Light" };
					String[] values = { String.valueOf(R.style.AppTheme_Dark), String.valueOf(R.style.AppTheme_Light) };

					oldValue = getThemeName();

					new ListChoiceDialog(PrefsStdActivity.this
							.getString(R.string.pa_theme), keys, values,
							oldValue, "currenttheme",
							getString(R.string.pa_theme_restart_to_apply),
							handler, themeManager).show(fm, "taggg");

					break;

				case 7:

					if (LicenseActivity
							.isPro(PrefsStdActivity.this)) {

						value = PreferenceStore.getBoolean(
								PrefsStdActivity.this,
								"enablehournotifications");
						PreferenceStore
								.setValue(
										PrefsStdActivity.this,
										"enablehournotifications",
										!value);

					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.sa_this_is_a_pro_feature),
								Toast.LENGTH_SHORT).show();

						if (!PreferenceStore.getBoolean(
								PrefsStdActivity.this,
								"enablehournotifications"))
							PreferenceStore
									.setValue(PrefsStdActivity.this,
											"enablehournotifications",
											false);

					}

					break;

				case 8:

					// Both threshold rows offer the same shared list of values. The dialog saves
					// the chosen one under the key passed to it.
					valuesToCompare = BStatsUtility.warningThresholds;
					oldValue = ""
							+ PreferenceStore
									.getDouble(PrefsStdActivity.this,
											"enablehournotificationsmorethan");

					new RangeValueDialog("%", valuesToCompare, oldValue,
							"enablehournotificationsmorethan", handler, themeManager)
							.show(fm, "taggg");

					break;

				case 9:

					if (LicenseActivity
							.isPro(PrefsStdActivity.this)) {

						value = PreferenceStore.getBoolean(
								PrefsStdActivity.this,
								"enabledaynotifications");
						PreferenceStore
								.setValue(
										PrefsStdActivity.this,
										"enabledaynotifications",
										!value);

					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.sa_this_is_a_pro_feature),
								Toast.LENGTH_SHORT).show();

						if (!PreferenceStore.getBoolean(
								PrefsStdActivity.this,
								"enabledaynotifications"))
							PreferenceStore
									.setValue(PrefsStdActivity.this,
											"enabledaynotifications",
											false);
					}
					break;

				case 10:

					valuesToCompare = BStatsUtility.warningThresholds;
					oldValue = ""
							+ PreferenceStore
									.getDouble(PrefsStdActivity.this,
											"enabledaynotificationsmorethan");

					new RangeValueDialog("%", valuesToCompare, oldValue,
							"enabledaynotificationsmorethan", handler, themeManager)
							.show(fm, "taggg");
					break;

				case 11:

					value = PreferenceStore.getBoolean(PrefsStdActivity.this,
							"notificationsound");
					PreferenceStore.setValue(PrefsStdActivity.this,
							"notificationsound", !value);

					break;

				case 12:

					value = PreferenceStore.getBoolean(PrefsStdActivity.this,
							"notificationvibrate");
					PreferenceStore.setValue(PrefsStdActivity.this,
							"notificationvibrate", !value);

					break;

				case 13:

					value = PreferenceStore.getBoolean(PrefsStdActivity.this,
							"notificationled");
					PreferenceStore.setValue(PrefsStdActivity.this,
							"notificationled", !value);

					break;

				case 14:

					// Each of the three interval rows checks the license before it opens its
					// dialog. Unlicensed users get only the toast.
					if (LicenseActivity
							.isPro(getApplicationContext())) {
						String[] intervalKeys = { "7", "3", "2", "1" };

						String oldIntervalValue = ""
								+ PreferenceStore.getInt(PrefsStdActivity.this,
										"DAYS_INTERVAL");

						new ListChoiceDialog(
								PrefsStdActivity.this
										.getString(R.string.pa_dialog_days),
								intervalKeys, oldIntervalValue,
								"DAYS_INTERVAL", handler, themeManager).show(fm,
								"taggg");
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.sa_this_is_a_pro_feature),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 15:

					if (LicenseActivity
							.isPro(getApplicationContext())) {
						String[] intervalKeys = { "7", "3", "1" };

						String oldIntervalValue = ""
								+ PreferenceStore.getInt(PrefsStdActivity.this,
										"USAGE_INTERVAL");

						new ListChoiceDialog(
								PrefsStdActivity.this
										.getString(R.string.pa_dialog_days),
								intervalKeys, oldIntervalValue,
								"USAGE_INTERVAL", handler, themeManager).show(fm,
								"taggg");
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.sa_this_is_a_pro_feature),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 16:
					if (LicenseActivity
							.isPro(getApplicationContext())) {
						String[] intervalKeys = { "24", "18", "12", "6", "1" };

						String oldIntervalValue = ""
								+ PreferenceStore.getInt(PrefsStdActivity.this,
										"SERVICES_INTERVAL");

						new ListChoiceDialog(
								PrefsStdActivity.this
										.getString(R.string.pa_dialog_hours),
								intervalKeys, oldIntervalValue,
								"SERVICES_INTERVAL", handler, themeManager).show(fm,
								"taggg");
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.sa_this_is_a_pro_feature),
								Toast.LENGTH_SHORT).show();
					}
					break;

				case 17:

					// The three labels map to flag pairs: yes gives allowsend true and sendwifi
					// false, no gives both false, and wifi-only gives both true.
					String[] optionKeys = { getString(R.string.pa_yes),
							getString(R.string.pa_no),
							getString(R.string.pa_send_but_only_wifi) };
					String[] optionValues = { "true", "false", "true" };

					getSendStatsText();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							PrefsStdActivity.this);
					LayoutInflater inflater = getLayoutInflater();
					View dialoglayout = inflater.inflate(
							R.layout.listviewpopup, null);

					builder.setTitle(getString(R.string.pa_send_stats))
							.setView(dialoglayout)
							.setNegativeButton(
									getString(R.string.pa_cancel_button),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
										}
									});

					// Created before the list listener is set, so the listener can capture it and
					// dismiss it.
					final AlertDialog dialog = builder.create();

					ListView optionsList = (ListView) dialoglayout
							.findViewById(R.id.lvOptions);

					final ArrayList<NamedString> items = new ArrayList<NamedString>();

					// Adds one row per option, three in all, in the order yes, no, wifi-only.
					for (int i = 0; i < optionValues.length; i++) {
						items.add(new NamedString(optionKeys[i]));
					}

					ArrayAdapter<NamedString> listAdapter = new ArrayAdapter<NamedString>(
							PrefsStdActivity.this, android.R.layout.simple_list_item_1, items);

					optionsList.setAdapter(listAdapter);

					optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View item,
								int position, long id) {

							// Picks the branch by comparing the row's text with the same localized
							// labels used to build the list, so those labels must stay distinct.
							String selectedKey = "" + items.get(position);

							if (selectedKey.equals(getString(R.string.pa_yes))) {

								PreferenceStore.setValue(PrefsStdActivity.this,
										"allowsend", true);

								PreferenceStore.setValue(PrefsStdActivity.this,
										"sendwifi", false);

							}

							if (selectedKey.equals(getString(R.string.pa_no))) {
								PreferenceStore.setValue(PrefsStdActivity.this,
										"allowsend", false);

								PreferenceStore.setValue(PrefsStdActivity.this,
										"sendwifi", false);
							}

							if (selectedKey.equals(getString(R.string.pa_send_but_only_wifi))) {
								PreferenceStore.setValue(PrefsStdActivity.this,
										"allowsend", true);

								PreferenceStore.setValue(PrefsStdActivity.this,
										"sendwifi", true);
							}

							// An empty bundle makes the handler only redraw row 17, which
							// selectedPosition still points to from the outer click.
							Message msg = new Message();
							Bundle data = new Bundle();

							if (PrefsStdActivity.this.handler != null) {
								msg.setData(data);
								handler.sendMessage(msg);
							}

							dialog.dismiss();

						}
					});

					dialog.show();

					break;

				case 18:

					boolean autostartEnabled = PreferenceStore.getBoolean(
							PrefsStdActivity.this, "autostart");

					PreferenceStore.setValue(PrefsStdActivity.this,
							"autostart", !autostartEnabled);

					break;
				case 19:

					// The mail subject includes the local date and time, using Joda-Time, so
					// separate reports can be told apart.
					sendDebugLog(PrefsStdActivity.this, "Exception log ("
							+ new DateTime(System.currentTimeMillis())
									.toLocalDateTime() + ")");

					break;
				}

				// Toggle rows show their new value right away. Rows that open a dialog show the
				// old value until the handler message arrives.
				refreshSelectedItem();
			}
		});

	}

	/**
	 * Three flows. With a license and multiple backups on, a confirmation starts an export that is
	 * given the current time. Otherwise, if the backup file already exists, the user confirms an
	 * overwrite first. If no backup file exists, the export starts at once. Each export thread
	 * reports back through handler.
	 */
	public void startBackup() {

		File sd = Environment.getExternalStorageDirectory();
		File bkfile = new File(sd, "/bstats/BStats.db");

		if (LicenseActivity.isPro(this)) {

			if (PreferenceStore.getBoolean(this, "bks")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.a_pd_ask_to_create_backup))
						.setCancelable(false)
						.setPositiveButton(
								getString(R.string.a_pd_ask_to_create_backup_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// The extra DateTime argument is passed only on the
										// multiple-backup path; the single-file exports use the
										// three-argument form.
										new DatabaseExportThread(
												PrefsStdActivity.this, handler,
												null, new DateTime(System
														.currentTimeMillis()))
												.start();

									}
								});
				builder.setNegativeButton(
						getString(R.string.a_pd_overwrite_backup_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				builder.create().show();

			} else {

				if (bkfile.exists()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.a_pd_overwrite_backup))
							.setCancelable(false)
							.setPositiveButton(
									getString(R.string.a_pd_overwrite_backup_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {

											new DatabaseExportThread(
													PrefsStdActivity.this, handler,
													null).start();

										}
									});
					builder.setNegativeButton(
							getString(R.string.a_pd_overwrite_backup_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					builder.create().show();

				} else {
					new DatabaseExportThread(this, handler, null).start();
				}

			}

		} else {

			if (bkfile.exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.a_pd_overwrite_backup))
						.setCancelable(false)
						.setPositiveButton(
								getString(R.string.a_pd_overwrite_backup_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										new DatabaseExportThread(
												PrefsStdActivity.this, handler, null)
												.start();

									}
								});
				builder.setNegativeButton(
						getString(R.string.a_pd_overwrite_backup_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				builder.create().show();

			} else {
				new DatabaseExportThread(this, handler, null).start();
			}

		}

	}

	public void startImport() {

		// The import is refused while the stats service runs.
		if (BStatsService.isServiceRunning(this)) {

			Toast.makeText(this, getString(R.string.a_import_stats_alert),
					Toast.LENGTH_SHORT).show();
		} else {

			if (LicenseActivity.isPro(this)) {

				// With a license and multiple backups on, the user picks a backup in a separate
				// activity instead of taking the newest one automatically.
				if (PreferenceStore
						.getBoolean(this, "bks")) {

					Intent backupsIntent = new Intent().setClass(this,
							BStatsBackupsActivity.class);
					backupsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						startActivity(backupsIntent);
					} catch (Exception e) {
						log.error("BSTATS", e);
						e.printStackTrace();
					}

				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(
							getString(R.string.a_pd_overwrite_database))
							.setCancelable(false)
							.setPositiveButton(
									getString(R.string.a_pd_overwrite_database_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {

											boolean isPro = LicenseActivity
													.isPro(PrefsStdActivity.this);
											boolean aboutProAlreadyShown = PreferenceStore
													.getBoolean(PrefsStdActivity.this,
															"aboutproalreadyshown");

											// The prefs database is closed before the import
											// replaces files. clearStatsState reopens it in the
											// delete flow.
											prefsManager.close();
											ArrayList<File> backups = new ArrayList<File>();

											File sd = Environment
													.getExternalStorageDirectory();
											File bstatsFolder = new File(sd, "/bstats/");

											File[] sdDirFiles = bstatsFolder
													.listFiles();

											if (sdDirFiles != null) {
												for (int ii = 0; ii < sdDirFiles.length; ii++) {

													File bkFile = sdDirFiles[ii];

													// Case-insensitive substring match on "bstats.db".
													// For example, "backup_BStats.db" and
													// "BStats.db-journal" both match, while "prefs.db"
													// does not.
													if (bkFile.getName().toLowerCase()
															.indexOf("BStats.db".toLowerCase()) != -1)
														backups.add(sdDirFiles[ii]);
												}
											}

											// newest backup first
											Collections.sort(backups,
													new Comparator<File>() {

														@Override
														public int compare(File lhs,
																File rhs) {

															DateTime d1 = new DateTime(
																	lhs.lastModified());
															DateTime d2 = new DateTime(
																	rhs.lastModified());

															// Sorts newest first by comparing the second file
															// with the first. For example, files last modified
															// at 1000 and 2000 ms sort as 2000, then 1000, so
															// index 0 is the most recent.
															return d2.compareTo(d1);
														}
													});

											if (backups.size() > 0) {

												// The import thread reports through handler, which
												// relaunches the app once it sees this thread's
												// class name.
												new DatabaseImportThread(
														PrefsStdActivity.this, handler,
														null, backups.get(0))
														.start();

												Log.d(logTag, "dbFile imported: "
														+ backups.get(0).getName());
											} else {
												Toast.makeText(
														PrefsStdActivity.this,
														getString(R.string.a_import_failed),
														Toast.LENGTH_LONG)
														.show();
											}

										}
									});
					
					builder.setNegativeButton(
							getString(R.string.a_pd_overwrite_database_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					builder.create().show();
				}

			} else {
				// Without a license, the same confirm, pick-newest and import flow runs as on the
				// licensed path with multiple backups off.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.a_pd_overwrite_database))
						.setCancelable(false)
						.setPositiveButton(
								getString(R.string.a_pd_overwrite_database_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										boolean isPro = LicenseActivity
												.isPro(PrefsStdActivity.this);
										boolean aboutProAlreadyShown = PreferenceStore
												.getBoolean(PrefsStdActivity.this,
														"aboutproalreadyshown");

										prefsManager.close();
										ArrayList<File> backups = new ArrayList<File>();

										File sd = Environment
												.getExternalStorageDirectory();
										File bstatsFolder = new File(sd, "/bstats/");

										File[] sdDirFiles = bstatsFolder.listFiles();

										if (sdDirFiles != null) {
											for (int ii = 0; ii < sdDirFiles.length; ii++) {

												File bkFile = sdDirFiles[ii];

												if (bkFile.getName().toLowerCase()
														.indexOf("BStats.db".toLowerCase()) != -1)
													backups.add(sdDirFiles[ii]);
											}
										}

										// newest backup first
										Collections.sort(backups,
												new Comparator<File>() {

													@Override
													public int compare(File lhs,
															File rhs) {

														DateTime d1 = new DateTime(
																lhs.lastModified());
														DateTime d2 = new DateTime(
																rhs.lastModified());

														return d2.compareTo(d1);
													}
												});

										if (backups.size() > 0) {

											new DatabaseImportThread(
													PrefsStdActivity.this, handler,
													null, backups.get(0)).start();

											Log.d(logTag, "dbFile imported: "
													+ backups.get(0).getName());
										} else {
											Toast.makeText(PrefsStdActivity.this,
													getString(R.string.a_import_failed),
													Toast.LENGTH_LONG).show();
										}

									}
								});
				builder.setNegativeButton(
						getString(R.string.a_pd_overwrite_database_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				builder.create().show();

			}

		}
	}

	public void startDelete() {

		// The try covers only the check and the building of the dialog. The confirm click runs
		// later, outside it.
		try {

			// Deleting is refused while the stats service runs, just like the import.
			if (BStatsService.isServiceRunning(this)) {

				Toast.makeText(this,
						getString(R.string.a_stop_delete_stats_alert),
						Toast.LENGTH_SHORT).show();

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.a_delete_db_alert))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.a_delete_positive_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// The tables are recreated first and the prefs store is
										// reset second, then the "runningactivities" preference is
										// set.
										resetDatabase();
										clearStatsState();
										
										PreferenceStore.setValue(PrefsStdActivity.this, "runningactivities", 1);

									}
								});
				builder.setNegativeButton(
						getString(R.string.a_delete_negative_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				builder.create().show();

			}
		} catch (Exception e) {

			log.error("BSTATS", e);
			e.printStackTrace();

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// themeManager and rootView are fields inherited from TellaroActivity. The theme is set
		// before super.onCreate, so views inflated afterward use it.
		themeManager = new ThemeManager(this);
		setTheme(themeManager.getThemeId());
		super.onCreate(savedInstanceState);

		this.setTitle(getString(R.string.a_settings));

		// Replaces the shared static store with one bound to this activity and opens it before the
		// list reads any values.
		prefsManager = new PrefsStore(this);
		prefsManager.openDatabase();


		// Inflated with no parent and passed to the superclass setContentView, so rootView holds
		// the same view tree that the screen shows.
		rootView = (ViewGroup)this.getLayoutInflater().inflate(R.layout.activity_prefs_std, null);
		super.setContentView(rootView);

	}

	@Override
	public void onResume() {

		// Runs after onStart has already rebuilt every slot. It redraws the last clicked row, if
		// there is one.
		refreshSelectedItem();

		super.onResume();
	}

	@Override
	public void onStart() {

		// Rebuilding here means values changed elsewhere, for example in the backups activity,
		// show up when the screen comes back.
		setupList();

		super.onStart();
	}
}
