package com.tellaro.Activitiy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tellaro.R;
import com.tellaro.Util.ThemeManager;
import com.tellaro.dialog.PromoCodeDialog;
import com.tellaro.prefs2.PreferenceStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The licence screen that unlicensed widgets open. It offers the promotional code dialog, the one
 * way to a licence.
 * <p>
 * Every licence check (isLicensed, isPro, isProVersion, b) answers from the single stored
 * licence state ("licensed"), which only setLicensed(true) writes on, as PromoCodeDialog does on
 * the licence server's authorized answer before applyLicense.
 */
public class LicenseActivity extends TellaroActivity {

    private static final String TAG = LicenseActivity.class.getSimpleName();

    /**
     * The stored licence state.
     */
    private static final String LICENSED_KEY = "licensed";

    /**
     * The advanced screen's debug flag. No licence check reads it.
     */
    private static final String PRO_VERSION_KEY = "proversion";

    private Button promoCodeButton;

    public static boolean isLicensed(Context context) {
        return PreferenceStore.getBoolean(context, LICENSED_KEY);
    }

    public static boolean isPro(Context context) {
        return isLicensed(context);
    }

    public static boolean isProVersion(Context context) {
        return isLicensed(context);
    }

    /**
     * True when the app is licensed; the pages then show no ads and accept chart taps.
     */
    public static boolean b(Context context) {
        return isLicensed(context);
    }

    /**
     * Stores the licence state.
     */
    public static void setLicensed(Context context, boolean licensed) {
        PreferenceStore.setValue(context, LICENSED_KEY, licensed);
    }

    /**
     * Applies the stored licence state: the widgets are asked to redraw, so they drop or show
     * their licence placeholder.
     */
    public static void applyLicense(Context context) {
        PrefsStdActivity.updateWidgets(context);
        Log.d(TAG, "licence applied: " + isLicensed(context));
    }

    /**
     * Stores the advanced screen's pro-version flag. It turns no licence check on.
     */
    public static void setProVersion(Context context, boolean proVersion) {
        PreferenceStore.setValue(context, PRO_VERSION_KEY, proVersion);
    }

    /**
     * Reads the stream to its end as UTF-8 text, lines joined with "\n".
     */
    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeManager = new ThemeManager(this);
        setTheme(themeManager.getThemeId());
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.main_license));

        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_license, null);

        promoCodeButton = (Button) rootView.findViewById(R.id.btnPromoCode);
        promoCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PromoCodeDialog().show(getFragmentManager(), "");
            }
        });

        super.setContentView(rootView);
    }
}
