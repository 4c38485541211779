/*
 * Walks the pro tour screen from start to end with Robolectric. It clicks through the pages and
 * checks the picture that a thumbnail tap shows. It also checks the message and button label on
 * the last page, one step back, and the view intent that the final click starts before the screen
 * finishes.
 */
package com.tellaro.Activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaro.AppTestBase;
import com.tellaro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BStatsAboutProActivityTest extends AppTestBase {

    @Test
    public void tourReachesItsLastPageAndOpensTheProApp() {
        BStatsAboutProActivity activity = Robolectric.buildActivity(BStatsAboutProActivity.class).setup().get();
        Button next = (Button) activity.findViewById(R.id.btnNotNow);
        Button back = (Button) activity.findViewById(R.id.btnGooglePlay);
        ImageView thumbnail = (ImageView) activity.findViewById(R.id.thumbnail_view);
        TextView message = (TextView) activity.findViewById(R.id.message_view);

        // Three clicks of the button held in next reach the page whose thumbnail, when tapped,
        // swaps in the drawable checked below.
        for (int page = 0; page < 3; page++) {
            next.performClick();
        }
        thumbnail.performClick();
        assertEquals(R.drawable.sh_widget2, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

        // Six more clicks, nine in all, reach the last page, where the same button carries the
        // confirm label.
        for (int page = 3; page < 9; page++) {
            next.performClick();
        }
        assertEquals(context.getString(R.string.sa_multiple_backups), message.getText().toString());
        assertEquals(context.getString(R.string.a_ask_for_donate_yes), next.getText().toString());
        // The button held in back steps one page back, and the next click returns to the last
        // page.
        back.performClick();
        assertEquals(context.getString(R.string.sa_csv_export), message.getText().toString());
        next.performClick();

        // On the last page the click starts the view intent and finishes the activity instead of
        // moving on.
        next.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tellaro.bstatsdonate", store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
