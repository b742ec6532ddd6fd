/*
 * Shows a web page in the inherited WebView with a native script bridge and a navigation filter.
 * populateViews runs the base setup, registers a YCNativeWebInterface under the name pages use to
 * call it, and installs a WebViewClient that hands certain URLs to other handlers. Only after all
 * that does it call load() itself, which fits deferLoad returning true. The static
 * launchLandingPage swaps the top activity for the loyalty landing page.
 */
package com.belravel.nba.mobile.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Tokenizer;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AuthTicketInfo;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.ProfileValue;
import com.belravel.nba.mobile.accounts.data.SegmentationToken;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.HashMap;
import java.util.Map;

public class SSOWebActivity extends WebActivity
{
    /**
     * Bridge object built on each populateViews call, bound to this activity and its webView.
     */
    private YCNativeWebInterface ssoWebInterface;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
	protected void populateViews() {
		super.populateViews();

        ssoWebInterface = new YCNativeWebInterface(this, webView);

        // Scripts reach the bridge's @JavascriptInterface methods as window.YinzNativeApplication.
        // Registering it before load() means the first page already sees it, since WebView applies
        // a new interface from the next page load on.
        webView.addJavascriptInterface(ssoWebInterface, "YinzNativeApplication");
      
        
        // WebView calls the WebResourceRequest overload on newer Android versions and the String
        // one on older ones, so both carry the same two rules and must be changed together.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                //if they are redirected to google pay, open the url outside this web view
                if (request.getUrl().toString().contains("pay.app.goo")) {
                    // Returning true after starting the ACTION_VIEW intent stops the WebView from
                    // loading the URL itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                    return true;
                }

                if (request.getUrl().getScheme() != null && request.getUrl().getScheme().contains("yc")) {
                    YCUrlResolver.get().resolveUrl(request.getUrl().toString(), view.getContext());

                    YCUrl url = new YCUrl(request.getUrl().toString());
                    String action = url.getQueryParameter("actionAfterSSO");

                    // Calling equalsIgnoreCase on the literal means a missing parameter (null)
                    // just fails the test.
                    if("close".equalsIgnoreCase(action)){
                        finish();
                    }

                    return true;
                }
                // Everything else goes to the default client, which lets the WebView load it
                // normally.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);

                if (url.contains("pay.app.goo")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

                if (uri.getScheme() != null && uri.getScheme().contains("yc")) {
                    YCUrlResolver.get().resolveUrl(uri.toString(), view.getContext());

                    YCUrl url2 = new YCUrl(uri.toString());
                    String action = url2.getQueryParameter("actionAfterSSO");

                    if("close".equalsIgnoreCase(action)){
                        finish();
                    }

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The spinner is hidden right after loading starts, not when the page finishes.
        load();
        postHideSpinner();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public static void launchLandingPage(Context context, String titleFromRewardsPage)
	{
        Intent intent = LoyaltyManager.initLandingPage(context, false);
        NavigationManager.replaceTopActivity(context, intent, true);
	}

    @Override
    protected boolean deferLoad() {
        return true;
    }
}
