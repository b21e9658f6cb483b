/*
 * Shows a license page in a full-screen, title-less WebView that loads the URL passed in the
 * "license" extra, and closes through onClickClose.
 */
package com.km.snappyphotostickers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PhotoLicenseActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_license);

        webView = (WebView) findViewById(R.id.webview_license);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for whatever page the caller's URL loads.
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        String url = getIntent().getStringExtra("license");
        // Without a "license" extra the WebView stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void onClickClose(View view) {
        finish();
    }
}
