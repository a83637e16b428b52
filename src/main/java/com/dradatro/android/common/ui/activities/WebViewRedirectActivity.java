package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows a server link (extra REDIRECT_URL) in a web view until it leads off the web, e.g. to a
 * store page; that target is opened by the app that handles it and this screen closes.
 */
public class WebViewRedirectActivity extends Activity {

    public static final String REDIRECT_URL = "REDIRECT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(REDIRECT_URL);
        if (url == null) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    return false;
                }
                openOutside(target);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private void openOutside(String target) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (ActivityNotFoundException e) {
            // nothing on the device opens it: the user stays on the page
            return;
        }
        finish();
    }
}
