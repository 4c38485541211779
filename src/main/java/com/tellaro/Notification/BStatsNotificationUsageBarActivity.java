/*
 * Displays which notification opened this screen and cancels that notification. The
 * "notificationId" extra supplies the id and a confirmation text; with no extras the text reads
 * "error" and id 0 is cancelled.
 */
package com.tellaro.Notification;

import android.app.NotificationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.tellaro.Activitiy.BStatsActivity;
import com.tellaro.R;

public class BStatsNotificationUsageBarActivity extends BStatsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.notification_one);	
		String text = "error";
		int id = 0;
		Bundle extras = getIntent().getExtras();
		if(extras == null){

		}
		else{	
			id = extras.getInt("notificationId");	
			text = "Inside the activity of Notification one ";
		}
		((TextView) findViewById(R.id.text1)).setText(text + "with id = " + id);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);

	}

}
