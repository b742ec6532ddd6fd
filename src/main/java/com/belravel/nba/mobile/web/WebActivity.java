package com.belravel.nba.mobile.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/** A web page in the app's shell: the page at extra "Web activity extra url", titled by "Web activity extra title". */
public class WebActivity extends YinzMenuActivity
{
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getStringExtra("Web activity extra title"));
        String url = getIntent().getStringExtra("Web activity extra url");
        if (url != null)
            webView.loadUrl(url);
    }
}
