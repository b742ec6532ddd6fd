/*
 * Takes a Ticketmaster Presence token passed in the launching intent and uses it either to sign a
 * user in or to link the token to an already signed-in account through BelravelAccountManager,
 * with a spinner shown while the request runs. onCreate reads all settings from the intent, then
 * calls linkTMtoSSO, which passes this activity as the request listener, so the result returns
 * through onSuccess or onFailure. Those hand the outcome to one of two static listeners, picked by
 * embedded mode. Otherwise the activity opens the launch URL on success or shows an error popup on
 * failure, and then finishes. unlinkTMtoSSO is a static helper that only logs the unlink outcome.
 */
package com.belravel.nba.mobile.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ticketmaster.presencesdk.PresenceSDK;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

public class TicketmasterPresSSOLoginActivity extends YinzMenuActivity implements BelravelAccountManager.AccountRequestListener
{
    //intent keys
    public static final String TM_SSO_ERROR_MSG = "TM PRESENCE SSO ERROR MSG";
    public static final String TM_SSO_ERROR_TITLE = "TM PRESENCE SSO ERROR TITLE";
    public static final String TM_SSO_SHOW_LOGOUT_BUTTON = "TM PRESENCE SSO SHOW LOGOUT BUTTON";
    public static final String TM_SSO_TOKEN = "TM PRESENCE SSO TOKEN";
    public static final String EXTRA_SSO_EMBEDDED_MODE = "TM PRESENCE SSO feature embedded";
    public static final String EXTRA_TM_SSO_HOST_LOGIN = "TM PRESENCE SSO host login";
    public static final String EXTRA_FEATURE_LAUNCH_URL = "TM PRESENCE SSO Feature url";
    public static final String PROMO_CONFIG = "TM PRESENCE PROMO CONFIG";

    private String token;
    private boolean isHostLogin;
    private YCUrl ycUrl;
    private SSOConfigData.PromoConfig promoConfig;
    /**
     * Set by the first linkTMtoSSO call, so each instance sends at most one account request;
     * volatile makes the flag visible across threads.
     */
    private volatile boolean hasRun = false;

    /**
     * These three values replace the server's error text only for a host login, and only when both
     * the title and the message are non-empty.
     */
    private String loggedInToHostErrorMessage;
    private String loggedInToHostErrorTitle;
    private boolean loggedInToHostShowLogoutButton = false;
    private boolean isEmbeddedMode = false;

    private AccountCredentials tmCreds;
    /**
     * Static, so they are shared by every instance and assigned from outside; nothing in this
     * class clears them.
     */
    public static TMSSOListener mListener;
    public static TMSSOListener mEmbeddedListener;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // When an extra is missing, its field keeps its default: null for strings and objects,
        // false for booleans.
        if(getIntent() != null){
            if(getIntent().hasExtra(TM_SSO_TOKEN))
                token = getIntent().getStringExtra(TM_SSO_TOKEN);
            if(getIntent().hasExtra(TM_SSO_ERROR_MSG))
                loggedInToHostErrorMessage = getIntent().getStringExtra(TM_SSO_ERROR_MSG);
            if(getIntent().hasExtra(TM_SSO_ERROR_TITLE))
                loggedInToHostErrorTitle = getIntent().getStringExtra(TM_SSO_ERROR_TITLE);
            if(getIntent().hasExtra(TM_SSO_SHOW_LOGOUT_BUTTON))
                loggedInToHostShowLogoutButton = (getIntent().getBooleanExtra(TM_SSO_SHOW_LOGOUT_BUTTON, false));
            if(getIntent().hasExtra(EXTRA_SSO_EMBEDDED_MODE))
                isEmbeddedMode = getIntent().getBooleanExtra(EXTRA_SSO_EMBEDDED_MODE, false);
            if(getIntent().hasExtra(EXTRA_TM_SSO_HOST_LOGIN))
                isHostLogin = getIntent().getBooleanExtra(EXTRA_TM_SSO_HOST_LOGIN, false);
            if(getIntent().hasExtra(EXTRA_FEATURE_LAUNCH_URL))
                ycUrl = (YCUrl)getIntent().getSerializableExtra(EXTRA_FEATURE_LAUNCH_URL);
            if(ycUrl != null) Log.d("checkLogout in TMSSO","YCurl is: " + ycUrl.toStringUrl());
            if(getIntent().hasExtra(PROMO_CONFIG))
                promoConfig = (SSOConfigData.PromoConfig)getIntent().getSerializableExtra(PROMO_CONFIG);
        }
        super.onCreate(savedInstanceState);

        // With no token no request is made, and the activity stays open with nothing to finish it.
        if(token != null) {
            postShowSpinner();
            Log.d("checkLogout in TMSSO", "Token received");
            linkTMtoSSO(token);
        }
    }

    @Override
    public void onSuccess(AccountRequestType requestType, Object response) {

        // Both branches are identical except for which listener they check. When a listener
        // exists, the activity finishes without calling launchFeature, so ycUrl is ignored.
        if(isEmbeddedMode){
            // if an embedded listener is set, only send the result back to it
            if(mEmbeddedListener != null ) {
                postHideSpinner();
                mEmbeddedListener.onTMSSOSuccess();
                finish();
            }else{
                postHideSpinner();
                launchFeature();
            }
        }else{
            if(mListener != null ) {
                postHideSpinner();
                mListener.onTMSSOSuccess();
                finish();
            }else{
                postHideSpinner();
                launchFeature();
            }
        }

    }

    @Override
    public void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse response) {

        // Outside embedded mode, a set mListener receives the failure at once and no popup is
        // shown.
        if(!isEmbeddedMode){
            if(mListener != null ){
                postHideSpinner();
                mListener.onTMSSOFailure(isHostLogin, response);
                finish();
            }else {
                postHideSpinner();
                // Uses the intent's error text only when all three conditions hold. For example,
                // with isHostLogin true, title "X" and an empty message, control falls to the else
                // branch and shows response.errorTitle and response.errorMessage.
                if (isHostLogin && !TextUtils.isEmpty(loggedInToHostErrorTitle) && !TextUtils.isEmpty(loggedInToHostErrorMessage)) {
                    // Offers two buttons: OK just finishes, while LOG OUT signs out of the
                    // Presence SDK and then finishes.
                    if (loggedInToHostShowLogoutButton) {
                        Popup.actionPopup(this, mainHandler, loggedInToHostErrorTitle, loggedInToHostErrorMessage, new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, "OK", new Runnable() {
                            @Override
                            public void run() {
                                PresenceSDK.getPresenceSDK(TicketmasterPresSSOLoginActivity.this).logOut();
                                finish();
                            }
                        }, "LOG OUT");
                    } else {
                        Popup.actionPopup(this, mainHandler, response.errorTitle, response.errorMessage, new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, "OK");
                    }
                } else {
                    Popup.actionPopup(this, mainHandler, response.errorTitle, response.errorMessage, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, "OK");
                }
            }
        }else{
            // In embedded mode a popup is always shown, and mEmbeddedListener is told of the
            // failure only after the user taps a button, so the listener call waits on the user.
            postHideSpinner();
            if (isHostLogin && !TextUtils.isEmpty(loggedInToHostErrorTitle) && !TextUtils.isEmpty(loggedInToHostErrorMessage)) {
                if (loggedInToHostShowLogoutButton) {
                    Popup.actionPopup(this, mainHandler, loggedInToHostErrorTitle, loggedInToHostErrorMessage, new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the button is tapped rather than when the popup was
                            // built, so the listener assigned at that moment is the one called.
                            if(mEmbeddedListener != null){
                                mEmbeddedListener.onTMSSOFailure(isHostLogin, response);
                            }
                            finish();

                        }
                    }, "OK", new Runnable() {
                        @Override
                        public void run() {
                            PresenceSDK.getPresenceSDK(TicketmasterPresSSOLoginActivity.this).logOut();
                            if(mEmbeddedListener != null){
                                mEmbeddedListener.onTMSSOFailure(isHostLogin, response);
                            }
                            finish();

                        }
                    }, "LOG OUT");
                } else {
                    Popup.actionPopup(this, mainHandler, response.errorTitle, response.errorMessage, new Runnable() {
                        @Override
                        public void run() {
                            if(mEmbeddedListener != null){
                                mEmbeddedListener.onTMSSOFailure(isHostLogin, response);
                            }
                            finish();

                        }
                    }, "OK");
                }
            } else {
                Popup.actionPopup(this, mainHandler, response.errorTitle, response.errorMessage, new Runnable() {
                    @Override
                    public void run() {
                        if(mEmbeddedListener != null){
                            mEmbeddedListener.onTMSSOFailure(isHostLogin, response);
                        }
                        finish();

                    }
                }, "OK");
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void launchFeature() {

        //navigate
        postHideSpinner();
        // Only URLs for which isYCLink() is true are resolved. Any other URL is ignored, and the
        // activity finishes in every case.
        if (ycUrl != null) {
            if (ycUrl.isYCLink()) {
                YCUrlResolver.get().resolveUrl(ycUrl, this);
            }
            finish();
        }else{
            finish();
        }

    }

    /**
     * Public, so it can be called again after onCreate, but any later call returns at once because
     * of hasRun, even when it passes a different token.
     */
    public void linkTMtoSSO(String token){
        if(hasRun)
            return;
        else
            hasRun = true;

        // A null token finishes the activity, yet hasRun stays true, so this instance cannot
        // retry.
        if(token != null){
            tmCreds = new AccountCredentials(AuthenticationType.TICKETMASTER_ARCHTICS, token);

            // A user who is not yet signed in is authenticated with the token as credentials. A
            // user who is already signed in gets the same credentials linked to their account
            // instead.
            if(!BelravelAccountManager.isUserAuthenticated()) {
                BelravelAccountManager.authenticateUser(AuthenticationType.TICKETMASTER_ARCHTICS, this, tmCreds);
            }else{
                //already logged in: link the account with the received token
                BelravelAccountManager.linkAccount(this, tmCreds);
            }


        }else{
            finish();
        }
    }

    /**
     * Static and tied to no activity instance. The anonymous listener only logs, so callers get no
     * signal of success or failure.
     */
    public static void unlinkTMtoSSO(){
        BelravelAccountManager.unlinkAccount(new BelravelAccountManager.AccountRequestListener() {
            @Override
            public void onSuccess(AccountRequestType requestType, Object response) {
                DLog.v("SSO|TM_ARCTICS", "Successfully unlinked account for type: ");
            }

            @Override
            public void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse response) {
                DLog.v("SSO|TM_ARCTICS", "Failure unlinking account. Response code: " + responseCode + " title: " + response.errorTitle + " message: " + response.errorMessage);
            }
        }, AuthenticationType.TICKETMASTER_ARCHTICS);
    }

}
