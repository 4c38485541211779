/*
 * Hosts a privacy page inside a WebView. onCreate applies the saved theme, inflates the layout and
 * calls loadPage. loadPage configures the WebView, raises a progress dialog and attaches a client
 * that keeps navigation in place and closes the dialog when loading ends. The progressDialog field
 * is shared by loadPage, the client callbacks and onDestroy, so loadPage must run before the
 * others touch it.
 */
package com.tellaro.Activitiy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tellaro.R;
import com.tellaro.Util.ThemeManager;

/**
 * Shows a privacy page in an embedded WebView. A progress dialog stays up until a page finishes
 * loading or the screen is destroyed.
 */
public class PrivacyActivity extends TellaroActivity {
    private WebView webView;
    private ProgressDialog progressDialog;

    private void loadPage(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire once per loaded page, so the check avoids dismissing a
                // dialog that is already closed.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(PrivacyActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }

        });

        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeManager = new ThemeManager(this);
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(themeManager.getThemeId());
        super.onCreate(savedInstanceState);

        setTitle("Privacy");
        rootView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.activity_privacy, null);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setLogo(R.drawable.bs_icon_xxhdpi);
        webView = (WebView) rootView.findViewById(R.id.wvPrivacy);
        this.loadPage("https://privacy.example/privacy-1");
        super.setContentView(rootView);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving the activity window;
        // onCreate always calls loadPage, so the field is set by now.
        progressDialog.dismiss();
        super.onDestroy();
    }




}
