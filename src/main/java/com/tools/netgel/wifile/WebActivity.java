/*
 * Fills its screen with a WebView loading the static url; the caller must set url before starting
 * it, as onCreate reads it once.
 */
package com.tools.netgel.wifile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at url.
 */
public class WebActivity extends Activity {
    static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
    }
}
