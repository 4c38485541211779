/*
 * Configure screen for the current-usage widget: onCreate reads the widget id from the launching
 * intent and closes if it is missing or invalid, and OK returns that id with RESULT_OK.
 */
package com.tellaro.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tellaro.Activitiy.BStatsActivity;
import com.tellaro.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores nothing; OK draws the widget and confirms its id to the host.
 */
public class WCurrentUsageConfigure extends BStatsActivity implements View.OnClickListener {
    private static final Logger LOG = LoggerFactory.getLogger(WCurrentUsageConfigure.class);
	private Button okButton;
	private Context context;

	/**
	 * 0 until onCreate reads the extra; a missing id becomes INVALID_APPWIDGET_ID and closes the
	 * screen.
	 */
	int widgetId = 0;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WCurrentUsageConfigure.this);
		AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
		
		// The host sends no update for a widget placed through its configure screen, so OK draws it.
		new WCurrentUsageProvider().onUpdate(this, appWidgetManager, new int[] { widgetId });

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Backing out leaves RESULT_CANCELED, so the host drops the newly placed widget.
		setResult(RESULT_CANCELED);

		this.setContentView(R.layout.wcurrentusageconfigure);
        context=this;
        // The header view may be absent from this layout, hence the null check; when present it
        // gets the theme's header background.
        LinearLayout llroundedtop= (LinearLayout) findViewById(R.id.llroundedTop);
        if (llroundedtop != null)
            llroundedtop.setBackgroundResource(themeManager.getHeaderBackground());

		okButton = (Button) findViewById(R.id.configOkButton);
		okButton.setOnClickListener(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// finish only schedules closing; onCreate still returns normally.
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
