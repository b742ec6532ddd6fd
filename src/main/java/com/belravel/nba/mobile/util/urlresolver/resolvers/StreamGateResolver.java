/*
 * Opens a STREAM link's web url in a Custom Tab tinted with the team primary color, then records
 * an analytics action. It returns null because the tab is launched directly. Before launch, the
 * url may gain visitor identifiers. The typeMajor and typeMinor parameters are kept in fields
 * between resolve and reportAnalytics.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nfl.titans.R;

public class StreamGateResolver extends AbstractYcUrlResolver {

    /**
     * Overwritten on every resolve, and null when the parameter is missing. reportAnalytics reads
     * whatever the latest call stored.
     */
    String typeMajor = "", typeMinor = "";

    @Override
    public Intent resolve(YCUrl ycu, Context context) {
        parseYCUrl(ycu);

        typeMajor = ycu.getQueryParameter("typeMajor");
        typeMinor = ycu.getQueryParameter("typeMinor");

        DLog.v("StreamResolver", "Found web url: " + url);

        String urlWithCookies = stitchCookies(this.url);

        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
        customTabsIntentBuilder.setToolbarColor(context.getResources().getColor(R.color.team_primary));
        customTabsIntentBuilder.setShowTitle(true);

        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();


        // The launch comes before analytics, so the action is recorded only if launchUrl returns
        // without throwing.
        customTabsIntent.launchUrl(context, Uri.parse(urlWithCookies));

        reportAnalytics();
        return null;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"STREAM"};
    }

    private String stitchCookies(String webUrl) {
        // When the analytics integration flag is off, the url is returned unchanged.
        if (!AdobeManager.ADOBE_ENABLED) return webUrl;

        // The parameters are appended when either identifier is non-empty. For example, with only
        // an MCID present, aid is still appended using whatever the visitor-id call returns.
        if (!TextUtils.isEmpty(AdobeManager.retrieveVisitorIdentification()) || !TextUtils.isEmpty(AdobeManager.retrieveMCID())) {
            Uri.Builder rawUri = Uri.parse(webUrl).buildUpon();
            rawUri.appendQueryParameter("aid", AdobeManager.retrieveVisitorIdentification())
                    .appendQueryParameter("mcid", AdobeManager.retrieveMCID())
                    .appendQueryParameter("reportSuite", AdobeManager.getReportSuite());

            webUrl = rawUri.build().toString();
            DLog.v("StreamResolver", "Stitched url: " + webUrl);
            DLog.v("StreamResolver", "VisitorID: " + AdobeManager.retrieveVisitorIdentification());
            DLog.v("StreamResolver", "MCID: " + AdobeManager.retrieveMCID());
            DLog.v("StreamResolver", "Report Suite: " + AdobeManager.getReportSuite());
        }

        return webUrl;

    }

    private void reportAnalytics() {
        DLog.v("StreamResolver", "resourceMajor " + majorResource + " resourceMinor " + minorResource + " typeMajor " + typeMajor + "typeMinor " + typeMinor);
        AnalyticsManager.registerAction(typeMajor, typeMinor, majorResource, minorResource);
    }
}
