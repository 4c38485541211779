package com.tellaro.Activitiy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellaro.Util.ThemeManager;

/**
 * Base of the screens without a toolbar (about-pro tour, notification screens, widget
 * configuration). The stored theme is applied before the subclass builds its views.
 */
public class BStatsActivity extends AppCompatActivity {

    /**
     * The theme in use, with its colours and icons.
     */
    protected ThemeManager themeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the views created afterwards use it.
        themeManager = new ThemeManager(this);
        setTheme(themeManager.getThemeId());
        super.onCreate(savedInstanceState);
    }
}
