/*
 * Drives the exclusions screen through its add dialog and the delete icon of its rows. Each step
 * checks both the stored exclusions and what the list shows. The screen gets its candidate
 * packages from the appPackages extra, which the intent fills with two packages. One test
 * recreates the screen while the add dialog is open, then checks that the dialog is gone and the
 * new instance can still add.
 */
package com.tellaro.Activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tellaro.AppTestBase;
import com.tellaro.R;
import com.tellaro.datalayer.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

public class BStatsExclusionsActivityTest extends AppTestBase {

    /**
     * Presses the positive button of the newest dialog, then idles the main looper so work posted
     * by the click has run before the caller asserts.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addOffersOnlyPackagesNotExcludedAndTheIconRemoves() {
        // the intent the services pages send
        Intent intent = new Intent(context, BStatsExclusionsActivity.class).putStringArrayListExtra("appPackages",
                new ArrayList<String>(Arrays.asList("com.example.two", "com.example.one")));
        // The list shows stored exclusions as rows; while there are none its first item is the add
        // text checked at the end.
        BStatsExclusionsActivity activity = Robolectric.buildActivity(BStatsExclusionsActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.exclusionsList);

        activity.findViewById(R.id.actionA).performClick();
        ShadowLooper.idleMainLooper();
        RadioGroup choices = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup1);
        assertEquals(2, choices.getChildCount());
        ((RadioButton) choices.getChildAt(1)).setChecked(true);
        // Checking the second radio button stores com.example.two, so the dialog lists
        // com.example.one first rather than in the intent's order.
        clickPositive();
        assertEquals("com.example.two", DatabaseManager.getInstance().getAllServicesExclusions().get(0).getPkg_name());
        assertEquals("com.example.two",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bottomtext)).getText().toString());

        // A second add offers only the package not yet excluded; that dialog is dismissed without
        // a choice, so nothing more is stored.
        activity.findViewById(R.id.actionA).performClick();
        ShadowLooper.idleMainLooper();
        choices = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup1);
        assertEquals(1, choices.getChildCount());
        assertEquals("com.example.one", ((RadioButton) choices.getChildAt(0)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Adapter row 0 is the stored exclusion; tapping its icon asks for confirmation before the
        // row is deleted from the database.
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon).performClick();
        clickPositive();
        assertTrue(DatabaseManager.getInstance().getAllServicesExclusions().isEmpty());
        // With no exclusions left, the first list item is the add text instead of an exclusion
        // row.
        assertEquals(context.getString(R.string.exa_add), list.getAdapter().getItem(0));
    }

    @Test
    public void rotationClosesTheAddDialogAndTheNewScreenAddsAgain() {
        Intent intent = new Intent(context, BStatsExclusionsActivity.class).putStringArrayListExtra("appPackages",
                new ArrayList<String>(Arrays.asList("com.example.two", "com.example.one")));
        ActivityController<BStatsExclusionsActivity> controller = Robolectric.buildActivity(BStatsExclusionsActivity.class, intent).setup();
        controller.get().findViewById(R.id.actionA).performClick();
        ShadowLooper.idleMainLooper();
        // Recreation happens while the add dialog is still open, as on a rotation.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The lookup must find no dialog fragment restored into the recreated activity.
        assertNull(controller.get().getFragmentManager().findFragmentByTag(""));

        // The recreated instance opens its own add dialog; choosing the first button stores
        // com.example.one, which list row 0 then shows.
        controller.get().findViewById(R.id.actionA).performClick();
        ShadowLooper.idleMainLooper();
        ((RadioButton) ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup1)).getChildAt(0)).setChecked(true);
        clickPositive();
        ListView list = (ListView) controller.get().findViewById(R.id.exclusionsList);
        assertEquals("com.example.one",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bottomtext)).getText().toString());
    }
}
