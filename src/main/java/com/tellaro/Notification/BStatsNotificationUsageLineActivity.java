/*
 * Shows a message built from the launching intent's extras and cancels the notification with the
 * same id, so opening it from the notification removes that notification. Without extras the text
 * stays "error" and id 0 is cancelled.
 */
package com.tellaro.Notification;

import android.app.NotificationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.tellaro.Activitiy.BStatsActivity;
import com.tellaro.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the notification id passed with the intent and cancels that
 * notification.
 */
public class BStatsNotificationUsageLineActivity extends BStatsActivity {

    /* get logger */
    private final static Logger logger = LoggerFactory.getLogger(BStatsNotificationUsageLineActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.notification_one);
        String text = "error";
        int id = 0;
        Bundle extras = getIntent().getExtras();
        if (extras == null) {

        } else {
            // getInt returns 0 when the key is absent, so a bundle lacking "notificationId" still
            // cancels id 0 but shows the confirmation text.
            id = extras.getInt("notificationId");
            text = "Inside the activity of Notification one ";
        }
        ((TextView) findViewById(R.id.text1)).setText(text + "with id = " + id);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
    }

}
