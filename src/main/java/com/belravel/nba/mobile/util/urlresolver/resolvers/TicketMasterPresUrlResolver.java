/*
 * Prepares the launcher Intent for a presence login flow. resolve decides whether the
 * existing-user SSO path is needed and reads an optional branding color. It passes the url's query
 * values to the login initializer, then builds the Intent with the color, the quick and auto login
 * flags, and the existing-user flag.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.TicketMasterPresLauncherActivity;
import com.belravel.integrations.ticketmaster.YCTMPresenceLoginAPIInitializer;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;

public class TicketMasterPresUrlResolver extends IntegrationYCUrlResolver {
    // fallback branding color, used when the url carries none
    int c = -1;
    /**
     * Reset to -1 on every resolve, so a color never carries over between links. Opaque white also
     * parses to -1, so a url color of #FFFFFF counts as absent and c applies.
     */
    int brandingColor = -1;
    /**
     * Reset on every call. True when the user is not signed in, or is signed in without the linked
     * account.
     */
    boolean loginExistingUser = false;

    public TicketMasterPresUrlResolver() {
        this.c = -1;
    }

    /**
     * Passing -1 behaves exactly like the default constructor.
     */
    public TicketMasterPresUrlResolver(int c) {
        this.c = c;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"TM_PRESENCE"};
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        parseYCUrl(url);
        loginExistingUser = false;
        brandingColor = -1;

        // A signed-in user without the linked account gets true. Only a signed-in, linked user
        // keeps false.
        if (!BelravelAccountManager.isUserAuthenticated()) {
            loginExistingUser = true;
        } else if (BelravelAccountManager.isUserAuthenticated() && !BelravelAccountManager.isAccountLinked(AuthenticationType.TICKETMASTER_ARCHTICS)) {
            loginExistingUser = true;
        }

        String colorC = url.getQueryParameter("brandingColor");
        if (!TextUtils.isEmpty(colorC)) {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name. It throws
            // IllegalArgumentException otherwise, and that exception propagates out of resolve.
            brandingColor = Color.parseColor(colorC);
        }

        // Each value goes in as the raw query string, or null when absent.
        YCTMPresenceLoginAPIInitializer.initialize(new YCTMPresenceLoginAPIInitializer.Builder()
                .clientId(url.getQueryParameter("clientID"))
                .clientSecret(url.getQueryParameter("clientSecret"))
                .apiKey(url.getQueryParameter("teamAPIKey"))
                .uwd(url.getQueryParameter("uwdKey"))
                .teamName(url.getQueryParameter("teamDisplayName"))
                .venue(url.getQueryParameter("teamVenueID"))
                .attraction(url.getQueryParameter("teamAttractionID"))
                .redirect(url.getQueryParameter("redirectURI"))
                .context(context)
                .useNewAccountManager(url.getQueryParameter("newAccountManager"))
                .hostKey(url.getQueryParameter("hostKey"))
                .hostSecret(url.getQueryParameter("hostSecret"))
                .loginButton(url.getQueryParameter("loginButton"))
                .expSubDomain(url.getQueryParameter("expSubDomain"))
                .expAppID(url.getQueryParameter("expAppID"))
                .expAppName(url.getQueryParameter("expAppName"))
                .expAppSource(url.getQueryParameter("expAppSource"))
                .expAPIKey(url.getQueryParameter("expAPIKey"))
                .expSSOSigningKey(url.getQueryParameter("expSSOSigningKey"))
                .expAPIVersion(url.getQueryParameter("expAPIVersion"))
                .logIntoSSO(url.getQueryParameter("logInToSSO"))
        );

        Intent intent = new Intent(context, TicketMasterPresLauncherActivity.class);
        // A url color takes priority over the constructor fallback. With neither set, no color
        // extra is added.
        if (brandingColor != -1) {
            DLog.v("checkLogout", "Found in resolver Color C : " + brandingColor);
            intent.putExtra("TM PRESENCE BRANDING COLOR", brandingColor);
        } else if (c != -1) {
            DLog.v("checkLogout", "Found in resolver Color C : " + c);
            intent.putExtra("TM PRESENCE BRANDING COLOR", c);
        }

        // Boolean.valueOf is true only for "true" in any case. A value like "yes" still adds the
        // extra, but as false.
        if (!TextUtils.isEmpty(url.getQueryParameter("quickLogin")))
            intent.putExtra("TM Quick login param flag", Boolean.valueOf(url.getQueryParameter("quickLogin")));
        if (!TextUtils.isEmpty(url.getQueryParameter("autoLogin")))
            intent.putExtra("TM Auto login param flag", Boolean.valueOf(url.getQueryParameter("autoLogin")));

        intent.putExtra("TM SSO for existing users", loginExistingUser);

        return intent;
    }
}
