package com.tellaro.Activitiy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tellaro.R;
import com.tellaro.Service.BStatsService;
import com.tellaro.Util.ThemeManager;
import com.tellaro.prefs2.PreferenceStore;
import com.tellaro.usage.ChartPagerAdapter;
import com.tellaro.usage.StatsPagerAdapter;

/**
 * The launcher. Shows the five stats pages in a pager, as charts (StatsPagerAdapter) or, a pro
 * feature, as lists (ChartPagerAdapter); the first floating action button switches between the
 * two. It starts the recording service, and its menu stops and starts recording and opens the
 * settings, privacy, about-pro and licence screens, and the advanced screen once that is shown:
 * tapping the toolbar ADVANCED_TAPS times sets the pref "advprefsvisibility" to View.VISIBLE.
 */
public class MainActivity extends TellaroActivity {

    /**
     * Intent extra: the page (0 to 4) to show.
     */
    public static final String EXTRA_PAGE = "page";

    private static final String STATE_LIST_MODE = "listmode";

    /**
     * Toolbar taps that show the advanced screen in the menu.
     */
    private static final int ADVANCED_TAPS = 7;

    private static final int MENU_RECORDING = 1;
    private static final int MENU_SETTINGS = 2;
    private static final int MENU_PRIVACY = 3;
    private static final int MENU_ABOUT_PRO = 4;
    private static final int MENU_LICENSE = 5;
    private static final int MENU_ADVANCED = 6;

    private ViewPager pager;

    /**
     * True while the pages are shown as lists.
     */
    private boolean listMode = false;

    /**
     * The intent that opens the main screen on the given page.
     */
    public static Intent createIntent(Context context, int page) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the views created afterwards use it.
        themeManager = new ThemeManager(this);
        setTheme(themeManager.getThemeId());
        super.onCreate(savedInstanceState);

        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_main, null);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        setupFloatingActionButton(rootView);
        super.setContentView(rootView);

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countAdvancedTap();
            }
        });

        if (savedInstanceState != null) {
            listMode = savedInstanceState.getBoolean(STATE_LIST_MODE, false)
                    && LicenseActivity.isPro(this);
        }
        showMode();

        if (savedInstanceState == null) {
            showPage(getIntent());
            if (!BStatsService.isServiceRunning(this)) {
                startService(new Intent(this, BStatsService.class));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recording may have been stopped or started elsewhere in the meantime.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LIST_MODE, listMode);
    }

    @Override
    public void setupFloatingActionButton(View view) {
        super.setupFloatingActionButton(view);

        actionsMenu.setLayoutParams(menuLayoutParams);

        // Button a switches between charts and lists
        actionButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsMenu.collapse();
                toggleListMode();
            }
        });

        actionButtonB.setVisibility(View.GONE);
        actionButtonC.setVisibility(View.GONE);
        actionButtonD.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_RECORDING, 1, R.string.main_stop_recording);
        menu.add(Menu.NONE, MENU_SETTINGS, 2, R.string.a_settings);
        menu.add(Menu.NONE, MENU_PRIVACY, 3, R.string.main_privacy);
        menu.add(Menu.NONE, MENU_ABOUT_PRO, 4, R.string.main_about_pro);
        menu.add(Menu.NONE, MENU_LICENSE, 5, R.string.main_license);
        menu.add(Menu.NONE, MENU_ADVANCED, 6, R.string.main_advanced_settings);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(MENU_RECORDING).setTitle(BStatsService.isServiceRunning(this)
                ? R.string.main_stop_recording : R.string.main_start_recording);
        menu.findItem(MENU_ADVANCED).setVisible(isAdvancedShown());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_RECORDING:
                toggleRecording();
                return true;
            case MENU_SETTINGS:
                startActivity(new Intent(this, PrefsStdActivity.class));
                return true;
            case MENU_PRIVACY:
                startActivity(new Intent(this, PrivacyActivity.class));
                return true;
            case MENU_ABOUT_PRO:
                startActivity(new Intent(this, BStatsAboutProActivity.class));
                return true;
            case MENU_LICENSE:
                startActivity(new Intent(this, LicenseActivity.class));
                return true;
            case MENU_ADVANCED:
                startActivity(new Intent(this, PrefsAdvActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the recording service when it runs, else starts it.
     */
    private void toggleRecording() {
        Intent serviceIntent = new Intent(this, BStatsService.class);
        if (BStatsService.isServiceRunning(this)) {
            stopService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Switches between charts and lists, staying on the same page. Lists are a pro feature.
     */
    private void toggleListMode() {
        if (!listMode && !LicenseActivity.isPro(this)) {
            Toast.makeText(this, getString(R.string.sa_this_is_a_pro_feature),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final int page = pager.getCurrentItem();
        listMode = !listMode;
        showMode();
        // The new adapter opens on page 0, whose summary page queues its four inner pages; the
        // page is restored only after those are in place.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(page, false);
            }
        });
    }

    /**
     * Gives the pager the adapter of the current mode; the button offers the other mode.
     */
    private void showMode() {
        if (listMode) {
            pager.setAdapter(new ChartPagerAdapter(this, null, getSupportFragmentManager()));
            actionButtonA.setIcon(R.drawable.w48_stats_line_chart);
            actionButtonA.setTitle(getString(R.string.main_chart_mode));
        } else {
            pager.setAdapter(new StatsPagerAdapter(this, null, getSupportFragmentManager()));
            actionButtonA.setIcon(themeManager.getMenuIcon());
            actionButtonA.setTitle(getString(R.string.main_list_mode));
        }
    }

    /**
     * Shows the page named by the intent's EXTRA_PAGE, if it has one.
     */
    private void showPage(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_PAGE)) {
            int page = intent.getIntExtra(EXTRA_PAGE, 0);
            if (page >= 0 && page < pager.getAdapter().getCount()) {
                pager.setCurrentItem(page, false);
            }
        }
    }

    private boolean isAdvancedShown() {
        return PreferenceStore.getInt(this, "advprefsvisibility") == View.VISIBLE;
    }

    private void countAdvancedTap() {
        if (isAdvancedShown()) {
            return;
        }
        counter++;
        if (counter >= ADVANCED_TAPS) {
            PreferenceStore.setValue(this, "advprefsvisibility", View.VISIBLE);
            Toast.makeText(this, getString(R.string.main_advanced_settings_shown),
                    Toast.LENGTH_SHORT).show();
            supportInvalidateOptionsMenu();
        }
    }
}
