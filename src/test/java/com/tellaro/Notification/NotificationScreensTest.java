/*
 * Opens each of the two usage notification screens with a notificationId extra. It checks that the
 * screen shows a text naming that id and cancels only that notification, leaving the other posted
 * one in place.
 */
package com.tellaro.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.tellaro.AppTestBase;
import com.tellaro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationScreensTest extends AppTestBase {

	@Test
	public void screenShowsAndCancelsTheNotificationItIsGiven() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The builder below names channel c, so that channel is created first.
		nm.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
		for (Class<? extends Activity> screen : new Class[] { BStatsNotificationUsageBarActivity.class,
				BStatsNotificationUsageLineActivity.class }) {
			Notification n = new Notification.Builder(context, "c").setSmallIcon(R.drawable.w48_stats_line_chart).build();
			// Two notifications are posted each round, so cancelling one is told apart from
			// clearing all; id 7 is posted again after the previous screen cancelled it.
			nm.notify(7, n);
			nm.notify(8, n);
			Activity activity = Robolectric.buildActivity(screen,
					new Intent(context, screen).putExtra("notificationId", 7)).setup().get();
			assertEquals("Inside the activity of Notification one with id = 7",
					((TextView) activity.findViewById(R.id.text1)).getText().toString());
			assertNull(shadowOf(nm).getNotification(7));
			assertNotNull(shadowOf(nm).getNotification(8));
		}
	}
}
