/*
 * Web pages call the public @JavascriptInterface methods, and each answer goes back by loading a
 * javascript: URL that calls a page function such as setHubValidTicket, setProfileFields,
 * setSegmentationToken or ycSetDeviceID. Bridge calls arrive on a WebView background thread, but
 * loadUrl, dialogs and startActivity belong on the UI thread, so every answer is posted through
 * activityRef.runOnUiThread. Ticket requests go through BelravelAccountManager listeners, and both
 * outcomes answer the page, a failure with empty strings. The activity and WebView given to the
 * constructor are held for the object's lifetime and used by every method.
 */
package com.belravel.nba.mobile.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Tokenizer;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.AuthTicketInfo;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.ProfileValue;
import com.belravel.nba.mobile.accounts.data.SegmentationToken;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript bridge ("YinzNativeApplication") of the app's web pages: the page asks for the
 * ticket, profile fields, segmentation token and device id, hands over a ticket to sign in with,
 * signs out, opens yc:// links through the app's URL resolver, shows alerts and tracks analytics.
 */
public class YCNativeWebInterface {
    /**
     * Serves as the Context for dialogs and intents and as the way to post work to the UI thread.
     */
    protected Activity activityRef;
    protected WebView webView;
    // whether getAppValidTicket answers a signed-out user with an empty ticket
    protected boolean sendTicketLoggedOut;

    public YCNativeWebInterface(Activity activity, WebView web) {
        this.activityRef = activity;
        this.webView = web;
    }

    /**
     * Answers later: the page receives setHubValidTicket(ticket, expiration) from the worker
     * thread's callback, or no call at all when the user is signed out and sendTicketLoggedOut is
     * false.
     */
    @JavascriptInterface
    public void getAppValidTicket() {
        DLog.v("YCAuth|SSO|Web", "Calling getAppValidTicket() in SSO Web activity");
        //fetch the ticket on a background thread
        Thread t = new Thread() {
            public void run() {
                // The listener may be called on whatever thread the manager chooses;
                // setValidTicket posts to the UI thread either way, so that does not matter here.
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
                            // A failed lookup sends the same empty pair as a signed-out user, so
                            // the page cannot tell the two apart.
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

    /**
     * The sign-on page signed the user in and hands over the ticket: the app signs in with it and
     * gives the page the app's ticket, or an empty one when the sign-on server refused it.
     */
    @JavascriptInterface
    public void setAppValidTicket(String ticket) {
        // The page's ticket is wrapped as token credentials of the BELRAVEL type, and what goes
        // back is the server's answer, not the ticket the page supplied.
        DLog.v("YCAuth|SSO|Web", "Signing in with the ticket of the SSO Web page");
        BelravelAccountManager.authenticateUser(AuthenticationType.BELRAVEL, new BelravelAccountManager.AccountRequestListener() {
            @Override
            public void onSuccess(AccountRequestType requestType, Object response) {
                // The page receives the ticket the server issued, together with its expiration.
                setValidTicket((AuthTicketInfo) response);
            }

            @Override
            public void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse response) {
                setValidTicket("", "");
            }
        }, new AccountCredentials(AuthenticationType.BELRAVEL, ticket));
    }

    @JavascriptInterface
    public void logoutUser() {
        DLog.v("YCAuth|SSO|Web", "Calling logoutUser() in SSO Web");
        // logoutSync returns before the landing page is launched, so the landing page opens with
        // the user already signed out; the current activity title is passed along.
        BelravelAccountManager.logoutSync(activityRef);
        SSOWebActivity.launchLandingPage(activityRef, String.valueOf(activityRef.getTitle()));
    }

    //fields is a comma delimited string of fields
    @JavascriptInterface
    public void getProfileFields(String fields) {
        DLog.v("YCAuth|SSO|Web", "Calling getBasicUserProfile in SSO Web with fields " + fields);
        ProfileData storedProfile = BelravelAccountManager.getStoredUserProfile();
        Map<String, String> profileFields = new HashMap<String, String>();
        // Example: fields "first_name,zip" with only first_name stored as Sam sends
        // {"first_name":"Sam","zip":""}. The map is a HashMap, so key order is not fixed, and a
        // repeated field name overwrites the same key.
        Iterable<String> allFields = Tokenizer.tokenizeString(fields);
        for (String field : allFields) {
            DLog.v("YCAuth|SSO|Web", "looking fro profile value " + field);
            ProfileValue personalizedValue = storedProfile.get(field);
            // A missing key still appears in the answer with an empty value, so the page gets an
            // entry for every field it asked for.
            if (personalizedValue == null)
                personalizedValue = new ProfileValue("", "");

            profileFields.put(field, personalizedValue.value);
        }

        Gson gson = new Gson();
        String val = gson.toJson(profileFields);
        DLog.v("SSO|Web|Profile", "Passing in profile data to Web: " +  val);
        // The JSON is placed inside single quotes, so the page receives it as a string that it
        // must parse.
        setProfileFields(val);
    }

    /**
     * Sends the ticket and its expiration, both turned into text by concatenation, to the page's
     * setHubValidTicket.
     */
    private void setValidTicket(AuthTicketInfo info) {
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setHubValidTicket('" + info.ticket + "','"+info.expiration_abs_millis+"')");
            }
        });
    }

    /**
     * Used for the signed-out and failure answers, where both arguments are empty strings.
     */
    private void setValidTicket(String ticket, String exp) {
        DLog.v("YCAuth|SSO|Web", "Passing ticket to SSO Web  via setValidTicket(): \n" + ticket + "\nExpires: " + exp);
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setHubValidTicket('" + ticket + "','"+exp+"')");
            }
        });
    }

    private void setProfileFields(final String val) {
        DLog.v("YCAuth|SSO|Web", "Setting user profile name: " + val);
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setProfileFields('" + val + "')");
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

        final Intent linkIntent = YCUrlResolver.get().resolveUrl(ycUrl, activityRef, URLResolver.LaunchType.DO_NOT_LAUNCH);
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityRef.startActivity(linkIntent);
            }
        });
    }

    @JavascriptInterface
    public void nativeAlert(String title, String message) {
        DLog.v("SSO|Web", "Calling nativeAlert() in SSO Web: " + title + " : " + message);
        // The builder is prepared on the bridge thread, but the dialog is created and shown only
        // inside the UI-thread runnable.
        final AlertDialog.Builder alert = new AlertDialog.Builder(activityRef);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("OK", null);
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // BadTokenException is thrown when the activity's window is already gone, e.g.
                // when the page raises an alert while the activity closes; the alert is then
                // dropped instead of crashing the app.
                try {
                    AlertDialog a = alert.create();
                    a.show();
                }catch (WindowManager.BadTokenException e) {
                    //ignored
                }
            }
        });
    }

    /**
     * Passes the four strings straight to AnalyticsManager; the page receives no answer.
     */
    @JavascriptInterface
    public void ycAnalyticsTrackCustomWithResource(String typeMajor, String typeMinor, String resourceMajor, String resourceMinor) {
        DLog.v("Web|Analytics", "Tracking analytics in SSO Web: Type Major: " + typeMajor + " Type Minor: " + typeMinor + " Resource Major: " + resourceMajor + " Resource Minor: " + resourceMinor);
        AnalyticsManager.registerAction(typeMajor, typeMinor, resourceMajor, resourceMinor);
    }

    /**
     * Sends nothing when no segmentation token is held, so the page gets a callback only when a
     * token exists.
     */
    @JavascriptInterface
    public void getAppSegmentationToken() {

      if (BelravelAccountManager.getSegmentationToken() != null) {
        DLog.v("YCAuth|Web|Segmentation", "Sending segmentation token to Web");
        SegmentationToken segToken = BelravelAccountManager.getSegmentationToken();
        // The expiry is the issue time plus the refresh interval, in whatever unit the token uses:
        // issued at 1000 with an interval of 300 gives "1300".
        String expiry = Long.toString(segToken.getIssueTime() + segToken.getRefreshInterval());
        setSegmentationToken(segToken.getToken(), expiry);
      }
    }

    private void setSegmentationToken(final String ticket, final String exp) {
        DLog.v("YCAuth|Web|Segmentation", "Passing segmentation token to SSO Web  via setSegmentationToken(): \n" + ticket + "\nExpires: " + exp);
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setSegmentationToken('" + ticket + "','"+exp+"')");
            }
        });
    }

    /**
     * Sends AnalyticsManager.advertisingId as read at call time; if it is null, string
     * concatenation turns it into the text "null".
     */
    @JavascriptInterface
    public void ycGetDeviceID() {
        DLog.v("YCAuth|SSO|Web", "Calling getAppDeviceId() in SSO Web activity");
        ycSetDeviceID(AnalyticsManager.advertisingId);
    }

    private void ycSetDeviceID(final String deviceId) {
        DLog.v("YCAuth|SSO|Web", "Passing device ID to SSO Web  via setHubDeviceId(): \n" + deviceId);
        activityRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:ycSetDeviceID('" + deviceId + "')");
            }
        });
    }
}
