/*
 * Turns a loyalty link into an Intent. If the SSO integration for the LOYALTY feature is off, or
 * the user is both authenticated for it and has accepted its terms, the link opens the user hub.
 * Otherwise it opens the account landing page for that feature, with the original url passed
 * along. Either way, the returned Intent carries a default button label taken from the linkLabel
 * query parameter, or "GO TO HUB" when that parameter is empty.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.rewards.LoyaltyManager;

public class LoyaltyUserHubResolver extends AbstractYcUrlResolver {
    @Override
    public Intent resolve(YCUrl ycu, Context context) {
        parseYCUrl(ycu);

        String featureTypeString = SSOConfigData.SSOFeatureType.toString(SSOConfigData.SSOFeatureType.LOYALTY);
        boolean alreadyAuthenticatedWithLoyaltyTnC = BelravelAccountManager.userHasAcceptedTnCs(SSOConfigData.SSOFeatureType.LOYALTY);
        Intent activityToStart = null;
        boolean integrationEnabled = BelravelAccountManager.isSSOFeature(featureTypeString);
        boolean featureAuthenticated = BelravelAccountManager.isFeatureAuthenticated(featureTypeString);

        DLog.v("LoyaltyUserHub", "Launching Loyalty: logged in: " + featureAuthenticated + " accepted terms: " + alreadyAuthenticatedWithLoyaltyTnC);

        // The hub needs either no SSO gate or both checks to pass. For example, with the
        // integration enabled and the user authenticated but the terms not accepted, the user
        // still gets the landing page.
        if (!integrationEnabled || (featureAuthenticated && alreadyAuthenticatedWithLoyaltyTnC)) {
            activityToStart = LoyaltyManager.initUserHub(context, false, false, title);
        } else {
            activityToStart = BelravelAccountManager.initLandingPage(context, featureTypeString, ycu, false);

        }

        String tmp = ycu.getQueryParameter("linkLabel");
        if (!TextUtils.isEmpty(tmp)) {
            activityToStart.putExtra("Extra default button link label", tmp);

        } else
            activityToStart.putExtra("Extra default button link label", "GO TO HUB");


        return activityToStart;
    }

    @Override
    public String[] getFeatures() {
        return new String[] {"LOYALTY_USER_HUB", "LOYALTY"};
    }
}
