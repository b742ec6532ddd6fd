/*
 * Builds a JavaScript-enabled WebView as the whole content when the base activity asks for its
 * views, titles the screen from the intent, and then loads unless deferLoad returns true.
 */
package com.belravel.nba.mobile.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * A web page in the app's shell: the page at extra "Web activity extra url", titled by "Web
 * activity extra title". A subclass that sets the page up first defers the load and calls load().
 */
public class WebActivity extends YinzMenuActivity
{
    protected WebView webView;
    protected String title;

    @Override
    protected void populateViews()
    {
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        title = getIntent().getStringExtra("Web activity extra title");
        setTitle(title);
        if (!deferLoad())
            load();
    }

    protected boolean deferLoad()
    {
        return false;
    }

    protected void load()
    {
        String url = getIntent().getStringExtra("Web activity extra url");
        // A missing url extra leaves the page blank.
        if (url != null)
            webView.loadUrl(url);
    }
}
