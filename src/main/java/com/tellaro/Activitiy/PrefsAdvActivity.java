/*
 * Builds a developer menu whose list rows launch database export, import and sharing, preference
 * flag toggles, process and shell diagnostics, and test notifications. onCreate sets the theme
 * before super.onCreate, opens the preference store, adds the row labels in a fixed order and
 * binds a click listener whose switch maps each list position to an action, so a label's position
 * and its case number must stay in step. Most toggles read a boolean key from PreferenceStore,
 * write its negation and show the re-read value in a toast. Export, import and shell-command work
 * is handed to thread classes along with a ProgressDialog. prefsManager and database are static
 * fields, shared by this class's methods and listeners across instances.
 */
package com.tellaro.Activitiy;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellaro.R;
import com.tellaro.Notification.UsageNotifier;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.Util.ThemeManager;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.export.CommandExportThread;
import com.tellaro.export.DatabaseExportThread;
import com.tellaro.export.DatabaseImportThread;
import com.tellaro.export.ErrorReportTask;
import com.tellaro.export.StatsSendThread;
import com.tellaro.prefs.PrefsStore;
import com.tellaro.prefs2.PreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.MethodNotSupportedException;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the shared base activity, whose setContentView override wires the toolbar before the
 * view is attached.
 */
public class PrefsAdvActivity extends TellaroActivity {

    /**
     * SLF4J logger used where a caught exception should reach the log with its stack trace, in
     * addition to printStackTrace.
     */
    private static final Logger logger;

    static {
        logger = LoggerFactory.getLogger(PrefsAdvActivity.class);
    }

    /**
     * Static, so each onCreate replaces it for every instance; resetPrefs and case 23 rely on
     * onCreate having opened it first.
     */
    public static PrefsStore prefsManager;
    /**
     * Singleton DatabaseManager captured in onCreate and used by cases 22, 28 and 29;
     * confirmDeleteServices fetches it again before deleting.
     */
    public static DatabaseManager database;
    private String tag = PrefsAdvActivity.class.getSimpleName();
    /**
     * Row labels in display order; a label's index is the position the click switch tests, so
     * inserting a label shifts every later action.
     */
    private ArrayList<String> menuItems = new ArrayList<>();
    private ListView prefsList;


    private void shareFile(File file)
    {
        Uri uri = Uri.fromFile(file);
        if (uri == null) {
            Toast.makeText(getApplicationContext(), "Cannot find file!", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share with"));
        }
    }

    /**
     * Builds a text report: a task count header and, per running task, its activity count and top
     * and base components, then a process count header followed by the first line of
     * /proc/<pid>/stat for each running app process. A process whose stat file cannot be opened or
     * read is skipped with a stack trace, so there may be fewer stat lines than the count says.
     * The report goes to onCommandOutput, each field also goes to the debug log, and the return
     * value is always false.
     */
    private boolean collectProcessInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many tasks as the platform will report.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);

        // Task lines go straight into dump while stat lines collect in cpuHistory, which is
        // appended after the loop so they follow the process count header.
        String dump = "";
        String cpuHistory = "";

        dump += "# TOTAL SERVICES:\t" + taskList.size() + "\n";
        for (int i = 0; i < taskList.size(); i++) {
            dump += "# service:\t" + i + "\n";
            dump += "running activities:\t" + taskList.get(i).numActivities + "\n";
            dump += "top activity:\t" + taskList.get(i).topActivity + "\n";
            dump += "base activity:\t" + taskList.get(i).baseActivity + "\n";
            Log.d(tag, "# service:\t" + i);
            Log.d(tag, "running activities:\t" + taskList.get(i).numActivities);
            Log.d(tag, "top activity:\t" + taskList.get(i).topActivity);
            Log.d(tag, "base activity:\t" + taskList.get(i).baseActivity);
        }
        dump += "\n\n";

        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        dump += "# TOTAL PROCESSES:\t" + procList.size() + "\n";
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            Log.d(tag, "process:\t" + procInfo.processName);

            try {
                // Example: a process with pid 1234 is read from /proc/1234/stat, and only its
                // first line is kept.
                RandomAccessFile reader = new RandomAccessFile("/proc/" + procInfo.pid + "/stat", "r");
                try {
                    String load = reader.readLine();
                    cpuHistory += load + "\n";
                    Log.d(tag, "cpu:\t" + load);
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        dump += cpuHistory;
        onCommandOutput(dump);

        return false;
    }

    /**
     * Runs top through the system shell and reads its stdout until the stream ends, which blocks
     * for the whole run; that is why case 10 calls it on a new thread. Lines whose first
     * space-separated token is User or PID are dropped to remove header rows; a line that begins
     * with a space splits to an empty first token and is kept. The filtered text goes to
     * onCommandOutput and the debug log.
     */
    private void runTopCommand() {
        // Options ask for at most three entries, ten iterations and a one-second delay between
        // them.
        String cmd[] = {"/system/bin/sh", "-c", "top -m 3 -n 10 -d 1"};
        try {
            String dump = "";

            // Run command
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                String[] columns = line.split(" ");
                if (!columns[0].equals("User") && !columns[0].equals("PID")) {
                    dump += line + "\n";
                }
            }
            reader.close();
            process.destroy();

            // Print command output
            onCommandOutput(dump);
            Log.d(tag, dump);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a StatsSendThread tagged with the device's ANDROID_ID, passing null as its second
     * argument, only when the database holds at least one measurement; with a count of zero it
     * shows the no-measurements toast instead.
     */
    public void sendMeasurements(String suffix) {
        int count = DatabaseManager.getInstance().getMeasureCount();
        if (count > 0) {
            String deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            new StatsSendThread(getApplicationContext(), null, deviceID).start();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.pa_no_measurements_alert), Toast.LENGTH_SHORT).show();
        }

    }

    public void onCommandOutput(String output) {
    }

    /**
     * Clears every stored preference, then writes the defaults; the order matters, since clearing
     * afterwards would wipe the defaults. Needs prefsManager opened by onCreate.
     */
    public void resetPrefs() {
        prefsManager.clearAll();
        prefsManager.setDefaults();
        Toast.makeText(getApplicationContext(), "Prefs reset done!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for a shell command in an EditText. On Execute with non-empty text it starts a
     * CommandExportThread with the device ANDROID_ID, the current epoch millis from Joda-Time and
     * a progress dialog. Empty input starts nothing but is still logged, and Cancel only closes
     * the dialog.
     */
    public void showCommandDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("TYPE CMD");

        final EditText input = new EditText(getApplicationContext());
        builder.setView(input);
        builder.setPositiveButton("Execute",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String cmd = input.getText().toString();
                        if (!cmd.equals("")) {
                            String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            // A dialog attaches a window, so it takes the activity rather than the
                            // application context.
                            ProgressDialog progress = ProgressDialog.show(PrefsAdvActivity.this, "LIST AND SEND",
                                    "Generating file..");
                            new CommandExportThread(getApplicationContext(), deviceId,
                                    new DateTime().getMillis(), cmd, progress).start();
                        }
                        Log.d(tag, cmd);
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Canceled.
                    }
                });

        builder.show();
    }

    /**
     * Flips the fireException flag. The toast re-reads the stored value rather than printing
     * !enabled, so it shows what PreferenceStore actually holds; the other PreferenceStore toggles
     * below follow the same read, negate, write and re-read steps.
     */
    public void toggleFireException() {
        boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "fireException");
        PreferenceStore.setValue(getApplicationContext(), "fireException", !enabled);
        Toast.makeText(
                getApplicationContext(),
                "FIRE_EXCEPTION_IN_ONALARM=" + PreferenceStore
                        .getBoolean(getApplicationContext(), "fireException"),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Example: a stored false becomes true, and the toast reads ADVANCED_ALARMMANAGER_MODE=true.
     */
    public void toggleAdvancedAlarmManager() {
        boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "advancedalarmmanagermode");
        PreferenceStore.setValue(getApplicationContext(), "advancedalarmmanagermode", !enabled);
        Toast.makeText(
                getApplicationContext(),
                "ADVANCED_ALARMMANAGER_MODE=" + PreferenceStore
                        .getBoolean(getApplicationContext(), "advancedalarmmanagermode"),
                Toast.LENGTH_LONG).show();
    }

    public void toggleNightMode() {

    }

    /**
     * Same toggle pattern on the ignoreonairplanemode key.
     */
    public void toggleIgnoreAirplaneMode() {
        boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "ignoreonairplanemode");
        PreferenceStore.setValue(getApplicationContext(), "ignoreonairplanemode", !enabled);
        Toast.makeText(
                getApplicationContext(),
                "IGNORE_ON_AIRPLANE_MODE=" + PreferenceStore
                        .getBoolean(getApplicationContext(), "ignoreonairplanemode"),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Flips the pro flag through LicenseActivity's static accessors instead of PreferenceStore,
     * then shows the re-read value.
     */
    public void toggleProVersion() {
        boolean v = LicenseActivity.isProVersion(getApplicationContext());
        LicenseActivity.setProVersion(getApplicationContext(), !v);
        Toast.makeText(
                getApplicationContext(),
                "PRO_VERSION=" + LicenseActivity.isProVersion(getApplicationContext()),
                Toast.LENGTH_LONG).show();
    }

    /**
     * The hour and day toggles both label their toast ENABLE_NOTIFICATIONS, so the toast text
     * alone does not say which key changed.
     */
    public void toggleHourNotifications() {
        boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "enablehournotifications");
        PreferenceStore.setValue(getApplicationContext(), "enablehournotifications", !enabled);
        Toast.makeText(
                getApplicationContext(),
                "ENABLE_NOTIFICATIONS=" + PreferenceStore
                        .getBoolean(getApplicationContext(), "enablehournotifications"),
                Toast.LENGTH_LONG).show();
    }

    public void toggleDayNotifications() {
        boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "enabledaynotifications");
        PreferenceStore.setValue(getApplicationContext(), "enabledaynotifications", !enabled);
        Toast.makeText(
                getApplicationContext(),
                "ENABLE_NOTIFICATIONS=" + PreferenceStore
                        .getBoolean(getApplicationContext(), "enabledaynotifications"),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Same toggle pattern on the notificationdebug key.
     */
    public void toggleNotificationDebug() {
        boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "notificationdebug");
        PreferenceStore.setValue(getApplicationContext(), "notificationdebug", !enabled);
        Toast.makeText(
                getApplicationContext(),
                "NOTIFICATION_DEBUG=" + PreferenceStore
                        .getBoolean(getApplicationContext(), "notificationdebug"),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Opens BStatsAboutProActivity with FLAG_ACTIVITY_CLEAR_TOP, so if that activity is already in
     * the task the ones above it are finished. Any exception from startActivity, such as one for
     * an undeclared activity, is logged and swallowed.
     */
    public void openBStatsAbout() {
        Intent intent = new Intent(getApplicationContext(), BStatsAboutProActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            startActivity(intent);
        } catch (Exception e) {
            logger.error("BSTATS", e);
            e.printStackTrace();
        }
    }

    /**
     * The theme must be set before super.onCreate so the framework's views pick it up; the base
     * onCreate then builds its own ThemeManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeManager = new ThemeManager(this);
        setTheme(themeManager.getThemeId());
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.a_settings));
        prefsManager = new PrefsStore(this);
        prefsManager.openDatabase();
        database = DatabaseManager.getInstance();
        prefsManager = new PrefsStore(this);
        prefsManager.openDatabase();
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.prefsadv, null);
        // Position 0 is export, 1 is import and 2 is database sharing; each later add fixes the
        // index its case handles.
        menuItems.add(getString(R.string.pa_export_sql));
        menuItems.add(getString(R.string.pa_import_sql));
        menuItems.add(getString(R.string.pa_share_sql));
        menuItems.add("Throw an Exception!");
        menuItems.add("Reset Prefs");
        menuItems.add(getString(R.string.pa_send_stats));
        menuItems.add("Execute shell cmd");
        menuItems.add("Fire Ex in Onalarm");
        menuItems.add("Files in /updates");
        menuItems.add("List running processes");
        menuItems.add("Execute top");
        menuItems.add("Insert running services");
        menuItems.add("Show Services graph");
        menuItems.add("Kernel version");
        menuItems.add("Delete services table");
        menuItems.add("Simulate never asked to donate");
        menuItems.add("Advanced AlarmManager Mode");
        menuItems.add("Night Mode");
        menuItems.add("Ingore Airplane Mode");
        menuItems.add("Send Exception Log");
        menuItems.add("Set Pro Version");
        menuItems.add("Launch Pro About");
        menuItems.add("Close and delete BStats.db");
        menuItems.add("Close, delete Prefs.db and restart");
        menuItems.add("Encrypt OLD Prefs");
        menuItems.add("Decrypt OLD Prefs");
        menuItems.add("Encrypt NEW Prefs");
        menuItems.add("Decrypt NEW Prefs");
        menuItems.add("Create Last Hour Notification test");
        menuItems.add("Create Last Day Notification test");
        menuItems.add("Share Exception Log");
        menuItems.add("Enable HOUR notifications");
        menuItems.add("Enable DAY notifications");
        menuItems.add("Enable DEBUG notifications");
        prefsList = (ListView) container.findViewById(R.id.prefsAdvList);
        // Overrides getView only to set each row's text to white after the stock
        // simple_list_item_1 layout binds the label.
        ArrayAdapter adapter = new ArrayAdapter<String>(
                getApplicationContext(), android.R.layout.simple_list_item_1, menuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.WHITE);
                return view;
            }
        };
        prefsList.setAdapter(adapter);
        prefsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position equals the label's index in menuItems; a position with no matching case
                // does nothing.
                switch (position) {
                    case 0:

                        // The thread receives the dialog that this activity shows while the export
                        // runs.
                        ProgressDialog exProgress = ProgressDialog.show(PrefsAdvActivity.this, "EXPORT", "Exporting");
                        new DatabaseExportThread(getApplicationContext(), exProgress).start();
                        break;
                    case 1:

                        ProgressDialog imProgress = ProgressDialog.show(PrefsAdvActivity.this, "IMPORT", "Importing");
                        new DatabaseImportThread(getApplicationContext(), imProgress).start();
                        break;
                    case 2:
                        // another app cannot read the private database folder: a copy is shared
                        File exportFile = new File(Environment.getExternalStorageDirectory(), "/bstats/debug/BStats.db");
                        try {
                            org.apache.commons.io.FileUtils.copyFile(getApplicationContext().getDatabasePath("BStats.db"), exportFile);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Cannot copy BStats.db!", Toast.LENGTH_LONG).show();
                            // This break leaves the switch, so no share intent is sent after a
                            // failed copy.
                            break;
                        }
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("file/*");

                        sharingIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("file://" + exportFile.getAbsolutePath()));
                        startActivity(Intent.createChooser(sharingIntent, "Share"));
                        break;
                    case 3:
                        try {
                            // Thrown and caught at once so the logger records a real stack trace
                            // without stopping the app.
                            throw new MethodNotSupportedException("This is a manual Exception throw!");
                        } catch (Exception e) {
                            logger.error("BSTATS", e);
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        resetPrefs();
                        break;
                    case 5:
                        // Goes through the measurement count check before anything is sent.
                        sendMeasurements("/ex_");
                        break;
                    case 6:
                        showCommandDialog();
                        break;
                    case 7:
                        toggleFireException();
                        break;
                    case 8:
                        showListProgress();
                        break;
                    case 9:
                        collectProcessInfo(getApplicationContext());
                        break;
                    case 10:
                        // top runs for ten seconds: not on the main thread
                        new Thread(new Runnable() {
                            public void run() {
                                runTopCommand();
                            }
                        }).start();
                        break;
                    case 11:
                        toggleInsertRunningServices();
                        break;
                    case 13:
                        showOsVersion();
                        break;
                    case 14:
                        confirmDeleteServices();
                        break;
                    case 15:
                        // Writes false to donateaskforonce, matching the label of row 15.
                        PreferenceStore.setValue(getApplicationContext(), "donateaskforonce", false);
                        break;
                    case 16:
                        toggleAdvancedAlarmManager();
                        break;
                    case 17:
                        toggleNightMode();
                        break;
                    case 18:
                        toggleIgnoreAirplaneMode();
                        break;
                    case 19:
                        sendLogFile();
                        break;
                    case 20:
                        toggleProVersion();
                        break;
                    case 21:
                        openBStatsAbout();
                        break;
                    case 22:
                        // Deletes the database file only if it exists, then asks the shared
                        // manager to close and reopen its database.
                        File bstatsDb = getApplicationContext().getDatabasePath(
                                "BStats.db");
                        if (bstatsDb.exists()) {
                            bstatsDb.delete();
                        }
                        database.closeAndReopenDatabase(getApplicationContext());
                        break;
                    case 23:
                        // The preference store is closed before its file is deleted. The launcher
                        // intent with CLEAR_TOP then starts the app's entry activity, clearing
                        // activities above it if it is already in the task.
                        prefsManager.close();
                        File prefsDb = getApplicationContext().getDatabasePath(
                                "Prefs.db");
                        if (prefsDb.exists()) {
                            prefsDb.delete();
                        }
                        Intent intent = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 24:
                        // Rows 24 and 25 use the OLD-table helpers, which take only the flag. Rows
                        // 26 and 27 also pass the key returned by a new PreferenceStore's
                        // getConsumptionLineChartKey.
                        BStatsUtility.encryptPrefsTable(getApplicationContext(), true);
                        break;
                    case 25:
                        BStatsUtility.decryptPrefsTable(getApplicationContext(), true);
                        break;
                    case 26:
                        BStatsUtility.encryptPrefsTableWithKey(getApplicationContext(), true, (new PreferenceStore()).getConsumptionLineChartKey());
                        break;
                    case 27:
                        BStatsUtility.decryptPrefsTableWithKey(getApplicationContext(), true, (new PreferenceStore()).getConsumptionLineChartKey());
                        break;
                    case 28:
                        // Builds a test hourly warning from the newest measurement date, with -1
                        // as the value argument; row 29 does the same for the daily warning.
                        UsageNotifier.notifyHourlyWarning(getApplicationContext(),
                                new DateTime(database.getLastDateMeasure()), -1d);
                        break;
                    case 29:
                        UsageNotifier.notifyDailyWarning(getApplicationContext(),
                                new DateTime(database.getLastDateMeasure()), -1d);
                        break;
                    case 30:
                        // The log is copied out of the private cache directory for the same reason
                        // given in case 2. shareFile runs only after a successful copy, because an
                        // IOException jumps straight to the catch.
                        File cacheLog = new File(getApplicationContext().getCacheDir(), "/bstats.log");
                        File extDir = Environment.getExternalStorageDirectory();
                        File dstDir = new File(extDir, "/bstats/bstats.log");
                        try {
                            org.apache.commons.io.FileUtils.copyFile(cacheLog, dstDir);
                            shareFile(dstDir);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Cannot copy bstats.log!", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 31:
                        toggleHourNotifications();
                        break;
                    case 32:
                        toggleDayNotifications();
                        break;
                    case 33:
                        toggleNotificationDebug();
                        break;
                }
            }
        });
        super.setContentView(container);
    }


    /**
     * Starts an ErrorReportTask tagged with the device's ANDROID_ID and the current epoch
     * milliseconds; the call returns at once.
     */
    public void sendLogFile() {
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        new ErrorReportTask(getApplicationContext(), deviceId, (new DateTime()).getMillis()).start();
    }

    public void showListProgress() {
        ProgressDialog.show(this, "LIST", "In progress..");
    }

    /**
     * Same toggle pattern on the insertrunningservices key.
     */
    public void toggleInsertRunningServices() {
        boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "insertrunningservices");
        PreferenceStore.setValue(getApplicationContext(), "insertrunningservices", !enabled);
        Toast.makeText(
                getApplicationContext(),
                "INSERT_RUNNING_SERVICES=" + PreferenceStore.getBoolean(getApplicationContext(),
                        "insertrunningservices"),
                Toast.LENGTH_LONG).show();
    }

    public void showOsVersion() {
        // On Android this JVM property holds the kernel release string, which matches the Kernel
        // version row.
        String version = System.getProperty("os.version"); // OS version
        Toast.makeText(getApplicationContext(), version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside touch. Only Delete calls
     * deleteServices, after storing the singleton again in the static database field; the negative
     * button, labelled from a string resource, just cancels.
     */
    public void confirmDeleteServices() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("DELETE SERVICES?").setCancelable(false)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        database = DatabaseManager.getInstance();
                        database.deleteServices();
                    }
                })
                .setNegativeButton(getString(R.string.a_delete_negative_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
