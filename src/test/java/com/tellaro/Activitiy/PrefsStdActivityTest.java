/*
 * Exercises the settings screen row by row in Robolectric. Each test taps list rows through
 * tapRow, answers the dialogs they open, and checks preferences, database tables, toasts and
 * started activities. Work a row starts in the background reports by toast, so awaitToast polls
 * for it while idling the main looper, and confirm presses a dialog's positive button.
 * setRecording makes the activity manager list the recording service as running, which turns
 * restore and delete into refusals. Further tests cover backups on external storage, the debug
 * mail, the crash screen and the promo code dialog from two places.
 */
package com.tellaro.Activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tellaro.R;
import com.tellaro.AppTestBase;
import com.tellaro.Service.BStatsService;
import com.tellaro.Util.AppRowItem;
import com.tellaro.Util.ThemeManager;
import com.tellaro.Util.ZipArchiver;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.datalayer.table.ServicesExclusions;
import com.tellaro.prefs2.PreferenceStore;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipFile;

public class PrefsStdActivityTest extends AppTestBase {

    /**
     * Built lazily by tapRow and reused by every later tap in the same test; the rotation test
     * points it at each recreated instance.
     */
    private PrefsStdActivity activity;

    /** Opens the settings screen (if not open yet) and taps one of its rows. */
    private void tapRow(int position) {
        if (activity == null) {
            activity = Robolectric.buildActivity(PrefsStdActivity.class).setup().get();
        }
        // Toasts are cleared on every tap so a check sees only the toast of this tap.
        ShadowToast.reset();
        ListView list = (ListView) activity.findViewById(R.id.prefsDonatelList);
        // The row view comes from the adapter as the list would make it, and the position is
        // passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the background work of the screen has toasted something. */
    private String awaitToast() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so
        // results posted from a worker thread can show. Returns null if nothing was toasted in
        // time.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void confirm() {
        // Clears toasts so the toast checked next can only come from the confirmed action.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Creates the recording service and makes the activity manager list it as running; restore and
     * delete consult this before acting.
     */
    private void setRecording() {
        Robolectric.buildService(BStatsService.class).create();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, BStatsService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * Builds an exclusion row dated now for the given package, ready for addServicesExclusions.
     */
    private static ServicesExclusions exclusion(String pkg) {
        ServicesExclusions se = new ServicesExclusions();
        se.setDate(new DateTime());
        se.setPkg_name(pkg);
        return se;
    }

    @Test
    public void listChoiceStoresItsValueAndProRowRefusesUnlicensed() {
        // Row 5 opens the minutes dialog; option 1 stores 15 under Period.
        tapRow(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.pa_dialog_minutes), shadowOf(dialog).getTitle().toString());
        ListView options = (ListView) dialog.findViewById(R.id.lvOptions);
        options.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(15, PreferenceStore.getInt(context, "Period"));

        // Row 6 is the theme choice; option 0 selects the dark theme and starts MainActivity
        // again.
        tapRow(6);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.style.AppTheme_Dark, new ThemeManager(context).getThemeId());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clearing recorded dialogs lets the null check below see only what row 14 opened.
        ShadowDialog.reset();
        // Row 14 is a pro feature: while unlicensed it only toasts and opens no dialog.
        tapRow(14);
        assertEquals(context.getString(R.string.sa_this_is_a_pro_feature), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recycledRowOfAGreyedSettingIsEnabledAgainForAClickableOne() {
        // tapRow is used here only to build the screen and fetch its list.
        tapRow(0);
        ListView list = (ListView) activity.findViewById(R.id.prefsDonatelList);
        // the sound row is pro only: greyed while unlicensed
        View row = list.getAdapter().getView(11, null, list);
        assertFalse(row.findViewById(R.id.llBackground).isEnabled());
        // The greyed row is handed back as the recycled view for row 0, whose background must be
        // enabled again; a stale disabled state would leave a normal row unclickable.
        row = list.getAdapter().getView(0, row, list);
        assertTrue(row.findViewById(R.id.llBackground).isEnabled());
    }

    @Test
    public void thresholdDialogRefusesAnEmptyField() {
        // Kept to show that the refused save leaves the stored threshold unchanged.
        String stored = PreferenceStore.getString(context, "enablehournotificationsmorethan");
        tapRow(8);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.etFontSize);
        field.setText("");
        // Increment and decrement leave an empty field as it is instead of putting a number into
        // it.
        dialog.findViewById(R.id.ivInc).performClick();
        dialog.findViewById(R.id.ivDec).performClick();
        assertEquals("", field.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Saving an empty value is refused with a toast of the allowed range, 0.0 to 100.0.
        assertEquals("0.0 - 100.0", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, PreferenceStore.getString(context, "enablehournotificationsmorethan"));
    }

    @Test
    public void rotationClosesTheOpenChoiceAndThresholdDialogs() {
        ActivityController<PrefsStdActivity> controller = Robolectric.buildActivity(PrefsStdActivity.class).setup();
        // Rows 6 and 8 open the choice and threshold dialogs; each round taps on the current
        // instance, recreates it and checks that no fragment under taggg was restored.
        for (int row : new int[] { 6, 8 }) {
            activity = controller.get();
            tapRow(row);
            controller.recreate();
            ShadowLooper.idleMainLooper();
            assertNull(controller.get().getFragmentManager().findFragmentByTag("taggg"));
        }
    }

    @Test
    public void backUpThenRestoreBringsBackTheRowsAndIsRefusedWhileRecording() throws Exception {
        // The exclusion is the row that the backup has to carry.
        DatabaseManager.getInstance().addServicesExclusions(exclusion("com.example.kept"));
        // Row 2 backs up in the background, so its success toast is awaited.
        tapRow(2);
        assertEquals(context.getString(R.string.a_export_success), awaitToast());

        // Deleting the row before restoring shows that the restore brings it back.
        DatabaseManager.getInstance().deleteServicesExclusion("com.example.kept");
        tapRow(3);
        confirm();
        assertEquals(context.getString(R.string.a_import_success), awaitToast());
        assertEquals("com.example.kept", DatabaseManager.getInstance().getAllServicesExclusions().get(0).getPkg_name());
        // A successful restore also starts MainActivity.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // While recording, row 3 refuses with a toast and opens no dialog.
        setRecording();
        ShadowDialog.reset();
        tapRow(3);
        assertEquals(context.getString(R.string.a_import_stats_alert), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backupsListIsNewestFirstAndItsIconDeletes() throws Exception {
        LicenseActivity.setLicensed(context, true);
        // With the licence and the bks preference set, row 3 starts the backups list activity
        // instead of the restore dialog.
        PreferenceStore.setValue(context, "bks", true);
        File folder = new File(Environment.getExternalStorageDirectory(), "bstats");
        folder.mkdirs();
        // The names are not in date order, so the list order can only come from the modification
        // times.
        String[] names = { "BStats.db_2000", "BStats.db_3000", "BStats.db_1000" };
        for (String name : names) {
            File file = new File(folder, name);
            file.createNewFile();
            // substring(10) drops the ten characters of BStats.db_, so BStats.db_2000 gets 2000 *
            // 1,000,000 = 2,000,000,000 ms.
            file.setLastModified(Long.parseLong(name.substring(10)) * 1000000L);
        }
        tapRow(3);
        BStatsBackupsActivity backups = Robolectric.buildActivity(BStatsBackupsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) backups.findViewById(R.id.backupsList);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            // Newest first: i = 0 expects 3000, i = 1 expects 2000 and i = 2 expects 1000.
            assertTrue(((AppRowItem) adapter.getItem(i)).getSubtitle().endsWith("BStats.db_" + (3 - i) + "000"));
        }

        // The icon of the newest row deletes its file after confirmation, and the list reloads
        // with two rows.
        adapter.getView(0, null, list).findViewById(R.id.icon).performClick();
        confirm();
        assertFalse(new File(folder, "BStats.db_3000").exists());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((AppRowItem) list.getAdapter().getItem(0)).getSubtitle().endsWith("BStats.db_2000"));
    }

    @Test
    public void deleteEmptiesTheTablesAndIsRefusedWhileRecording() {
        DatabaseManager.getInstance().addServicesExclusions(exclusion("com.example.gone"));
        // An apps row as well, so that both tables are shown to be emptied.
        app(new DateTime(), "com.example.gone", Apps.AppStatus.ADDED);
        tapRow(4);
        confirm();
        assertTrue(DatabaseManager.getInstance().getAllServicesExclusions().isEmpty());
        assertTrue(DatabaseManager.getInstance().getAllApps().isEmpty());
        // recording goes on: a later install is stored again
        app(new DateTime(), "com.example.new", Apps.AppStatus.ADDED);
        assertEquals(1, DatabaseManager.getInstance().getAllApps().size());

        DatabaseManager.getInstance().addServicesExclusions(exclusion("com.example.stays"));
        // With recording on, row 4 toasts a refusal and the newly added exclusion stays.
        setRecording();
        tapRow(4);
        assertEquals(context.getString(R.string.a_stop_delete_stats_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseManager.getInstance().getAllServicesExclusions().size());
    }

    @Test
    public void deleteAfterAFailedRestoreStillResetsTheStats() {
        // The restore fails here, as the failure toast shows, and the delete after it must still
        // empty the exclusions.
        tapRow(3);
        confirm();
        assertEquals(context.getString(R.string.a_import_failed), ShadowToast.getTextOfLatestToast());
        DatabaseManager.getInstance().addServicesExclusions(exclusion("com.example.gone"));
        tapRow(4);
        confirm();
        assertTrue(DatabaseManager.getInstance().getAllServicesExclusions().isEmpty());
    }

    @Test
    public void sendDebugLogStartsTheMailWithTheZip() throws Exception {
        // Row 19 mails the debug log: a send intent whose stream is a zip of both databases.
        tapRow(19);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The stream Uri holds the path of the zip file on disk.
        File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        ZipFile entries = new ZipFile(zip);
        assertNotNull(entries.getEntry("BStats.db"));
        assertNotNull(entries.getEntry("Prefs.db"));
        entries.close();

        // a file that cannot be read fails the zip instead of leaving a partial one to be mailed
        try {
            new ZipArchiver(new String[] { new File(zip.getParentFile(), "missing.txt").getPath() },
                    new File(context.getCacheDir(), "missing.zip").getPath()).compress();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void uncaughtExceptionOpensTheErrorScreenThatRestartsAndMailsTheLog() throws Exception {
        // what the runtime does with an exception that nothing caught
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new NumberFormatException("For input string: \"ten\""));
        // The handler kills the process and starts the error screen through the application; that
        // intent opens the screen here.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent error = shadowOf((Application) context).getNextStartedActivity();
        BStatsErrorActivity screen = Robolectric.buildActivity(BStatsErrorActivity.class, error).setup().get();

        // Restart starts MainActivity; send mails a zip whose log.txt holds the exception name
        // beside both databases.
        screen.findViewById(R.id.btnRestart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.btnSend).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        ZipFile zip = new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(IOUtils.toString(zip.getInputStream(zip.getEntry("log.txt")), "UTF-8").contains("NumberFormatException"));
        assertNotNull(zip.getEntry("BStats.db"));
        assertNotNull(zip.getEntry("Prefs.db"));
        zip.close();
    }

    /**
     * Types a code into the open promo dialog, presses its neutral button and returns the toast
     * that the outcome produces.
     */
    private String sendPromoCode() throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCode)).setText("CODE-1234");
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        return awaitToast();
    }

    @Test
    public void promoCodeEndsInTheRefusalAndLeavesTheLicenceOff() throws Exception {
        // from the settings row, with no device id (the code is not sent)
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        tapRow(0);
        assertEquals(context.getString(R.string.toast_promotional_code_invalid), sendPromoCode());

        // from the licence screen as an unlicensed widget opens it, with a device id: the code is
        // posted to the licence server, which cannot be reached
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The licence screen is opened with a plain intent, and its promo button opens the same
        // dialog.
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class,
                new Intent(context, LicenseActivity.class)).setup().get();
        licence.findViewById(R.id.btnPromoCode).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.toast_promotional_code_invalid), sendPromoCode());
        // Both paths end in the invalid-code toast, and the licence stays off.
        assertFalse(LicenseActivity.isLicensed(context));
    }
}
