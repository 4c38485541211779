/*
 * Shows an error screen whose two buttons either restart the app or send the debug log, with both
 * actions handed to static helpers on PrefsStdActivity.
 */
package com.tellaro.Activitiy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tellaro.R;
import com.tellaro.Util.ThemeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.joda.time.DateTime;

public class BStatsErrorActivity extends TellaroActivity {

	private static final Logger LOG = LoggerFactory.getLogger(BStatsErrorActivity.class);
	private Button restartButton;
	private Button sendButton;
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
    	themeManager = new ThemeManager(this);
    	setTheme(themeManager.getThemeId());
		super.onCreate(savedInstanceState);
		setTitle("Error");

		rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.error, null);
		
		restartButton = (Button) rootView.findViewById(R.id.btnRestart);
		sendButton = (Button) rootView.findViewById(R.id.btnSend);
		
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish is called first, so this screen is closed whatever the helper starts
				// next.
				finish();
				PrefsStdActivity.restartApp(BStatsErrorActivity.this);
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The subject carries the current local date and time, so reports sent at
				// different times get different subjects.
				PrefsStdActivity.sendDebugLog(BStatsErrorActivity.this, "Exception log ("+DateTime.now().toLocalDateTime()+")");
			}
		});
 
		super.setContentView(rootView);		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
