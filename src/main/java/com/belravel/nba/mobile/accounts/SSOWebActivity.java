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

        webView.addJavascriptInterface(ssoWebInterface, "YinzNativeApplication");
      
        
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                //if they are redirected to google pay, open the url outside this web view
                if (request.getUrl().toString().contains("pay.app.goo")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                    return true;
                }

                if (request.getUrl().getScheme() != null && request.getUrl().getScheme().contains("yc")) {
                    YCUrlResolver.get().resolveUrl(request.getUrl().toString(), view.getContext());

                    YCUrl url = new YCUrl(request.getUrl().toString());
                    String action = url.getQueryParameter("actionAfterSSO");

                    if(action.equalsIgnoreCase("close")){
                        finish();
                    }

                    return true;
                }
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

                    if(action.equalsIgnoreCase("close")){
                        finish();
                    }

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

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

    public class SSOWebInterface {
        private Context mContext;
        private WebView web;

        public void setWebView(WebView web){
            this.web = web;
        }

        public void setContext(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void getAppValidTicket() {
            DLog.v("YCAuth|SSO|Web", "Calling getAppValidTicket() in SSO Web activity");
            //fetch the ticket on a background thread
            Thread t = new Thread() {
                public void run() {
                    if (BelravelAccountManager.isUserAuthenticated()) {
                        BelravelAccountManager.getCachedUserTicket(new BelravelAccountManager.AccountRequestListener() {
                            @Override
                            public void onSuccess(AccountRequestType requestType, Object response) {
                                AuthTicketInfo info = (AuthTicketInfo) response;
                                DLog.v("YCAuth|SSO|Web", "Setting valid ticket in SSO Web: " + info.ticket);
                                setValidTicket(info);
                            }

                            @Override
                            public void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse response) {
                                DLog.v("YCAuth|SSO|Web", "Failed to get SSO Web ticket.  setting empties");
                                setValidTicket("", "");
                            }
                        }, true);
                    }
                    //user is logged out: send an empty ticket if the page asked for it
                    else if (sendTicketLoggedOut) {
                        DLog.v("YCAuth|SSO|Web", "Sending empty ticket since user is logged out");
                        setValidTicket("", "");
                    }
                    else {
                        DLog.v("YCAuth|SSO|Web", "Don't send sso ticket");
                    }
                }
            };
            t.start();
        }

        @JavascriptInterface
        public void logoutUser() {
            DLog.v("YCAuth|SSO|Web", "Calling logoutUser() in SSO Web");
            BelravelAccountManager.logoutSync(SSOWebActivity.this);
            SSOWebActivity.launchLandingPage(SSOWebActivity.this, title);
        }

        //fields is a comma delimited string of fields
        @JavascriptInterface
        public void getProfileFields(String fields) {
            DLog.v("YCAuth|SSO|Web", "Calling getBasicUserProfile in SSO Web with fields " + fields);
            ProfileData storedProfile = BelravelAccountManager.getStoredUserProfile();
            Map<String, String> profileFields = new HashMap<String, String>();
            String[] allFields = Tokenizer.tokenizeString(fields, ",");
            for (String field : allFields) {
                DLog.v("YCAuth|SSO|Web", "looking fro profile value " + field);
                ProfileValue personalizedValue = storedProfile.get(field);
                if (personalizedValue == null)
                    personalizedValue = new ProfileValue("", "");

                profileFields.put(field, personalizedValue.value);
            }

            Gson gson = new Gson();
            String val = gson.toJson(profileFields);
            DLog.v("SSO|Web|Profile", "Passing in profile data to Web: " +  val);
            setProfileFields(val);
        }

        private void setValidTicket(AuthTicketInfo info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:setHubValidTicket('" + info.ticket + "','"+info.expiration_abs_millis+"')");
                }
            });
        }

        private void setValidTicket(String ticket, String exp) {
            DLog.v("YCAuth|SSO|Web", "Passing ticket to SSO Web  via setValidTicket(): \n" + ticket + "\nExpires: " + exp);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:setHubValidTicket('" + ticket + "','"+exp+"')");
                }
            });
        }

        private void setProfileFields(final String val) {
            DLog.v("YCAuth|SSO|Web", "Setting user profile name: " + val);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:setProfileFields('" + val + "')");
                }
            });
        }


        @JavascriptInterface
        public void launchFeature(final String featureLaunchUrl) {
            DLog.v("YCAuth|SSO|Web", "Calling launchFeature() in SSO Web for uri: " + featureLaunchUrl);
            YCUrl ycUrl = new YCUrl(featureLaunchUrl);

            if (ycUrl.isLinkTicketmasterFeature()) {
                DLog.v("SSO|Web", "Found TM link click");
                AuthenticationType tmType = BelravelAccountManager.getAuthType();
            }

            final Intent linkIntent = YCUrlResolver.get().resolveUrl(ycUrl, mContext, URLResolver.LaunchType.DO_NOT_LAUNCH);
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(linkIntent);
                }
            });
        }

        @JavascriptInterface
        public void nativeAlert(String title, String message) {
            DLog.v("SSO|Web", "Calling nativeAlert() in SSO Web: " + title + " : " + message);
            final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton("OK", null);
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog a = alert.create();
                        a.show();
                    }catch (WindowManager.BadTokenException e) {
                        //ignored
                    }
                }
            });
        }

        @JavascriptInterface
        public void ycAnalyticsTrackCustomWithResource(String typeMajor, String typeMinor, String resourceMajor, String resourceMinor) {
            DLog.v("Web|Analytics", "Tracking analytics in SSO Web: Type Major: " + typeMajor + " Type Minor: " + typeMinor + " Resource Major: " + resourceMajor + " Resource Minor: " + resourceMinor);
            AnalyticsManager.registerAction(typeMajor, typeMinor, resourceMajor, resourceMinor);
        }

        @JavascriptInterface
        public void getAppSegmentationToken() {

          if (BelravelAccountManager.getSegmentationToken() != null) {
            DLog.v("YCAuth|Web|Segmentation", "Sending segmentation token to Web");
            SegmentationToken segToken = BelravelAccountManager.getSegmentationToken();
            String expiry = Long.toString(segToken.getIssueTime() + segToken.getRefreshInterval());
            setSegmentationToken(segToken.getToken(), expiry);
          }
        }

        private void setSegmentationToken(final String ticket, final String exp) {
            DLog.v("YCAuth|Web|Segmentation", "Passing segmentation token to SSO Web  via setSegmentationToken(): \n" + ticket + "\nExpires: " + exp);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:setSegmentationToken('" + ticket + "','"+exp+"')");
                }
            });
        }

        @JavascriptInterface
        public void ycGetDeviceID() {
            DLog.v("YCAuth|SSO|Web", "Calling getAppDeviceId() in SSO Web activity");
            ycSetDeviceID(AnalyticsManager.advertisingId);
        }

        private void ycSetDeviceID(final String deviceId) {
            DLog.v("YCAuth|SSO|Web", "Passing device ID to SSO Web  via setHubDeviceId(): \n" + deviceId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web.loadUrl("javascript:ycSetDeviceID('" + deviceId + "')");
                }
            });
        }
    }

    @Override
    protected boolean deferLoad() {
        return true;
    }
}
