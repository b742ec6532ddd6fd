/*
 * Shows the SDK's opt-out page in a WebView and turns the page's final navigation into an opt-out
 * call. onCreate initialises NielsenAnalyticsManager and loads its opt-out URL with JavaScript and
 * zoom enabled. NielsenWebViewClient catches any URL beginning with "nielsen" and passes the whole
 * URL to sendOptOutString.
 */
package com.belravel.nba.mobile.analytics.nielsen;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nfl.titans.R;

public class NielsenOptOutActivity extends YinzMenuActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nielsen_opt_out_layout);

        webView = (WebView) findViewById(R.id.nielsen_webview);
        // init must run before getOptOutUrl, because the URL comes from the SDK that init creates.
        NielsenAnalyticsManager.init(this);
        String optOutUrl = NielsenAnalyticsManager.getOptOutUrl();
        // With no URL the WebView is left blank. getOptOutUrl itself still throws if the SDK was
        // dropped as invalid.
        if (!TextUtils.isEmpty(optOutUrl)) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            webView.setWebViewClient(new NielsenWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            webView.loadUrl(optOutUrl);
        }
    }

    /**
     * indexOf returning 0 means the URL starts with "nielsen". Such URLs are consumed by returning
     * true, so the WebView never loads them. Every other URL is left to the WebView to load.
     */
    private class NielsenWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("NIELSEN", "shouldOverrideUrlLoading: " + url);
            if (url.indexOf("nielsen") == 0) {
                NielsenAnalyticsManager.sendOptOutString(url);
                return true;
            }
            else return url == null;
        }
    }
}
