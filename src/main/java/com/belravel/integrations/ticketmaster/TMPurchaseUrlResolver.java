/*
 * Resolves TM_PURCHASE feature links to a custom-tab browser intent for the page the link names,
 * with a toolbar colour the app supplies.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * yc://feature/TM_PURCHASE?url=...: the Ticketmaster purchase page of the link's url, in a browser
 * tab whose toolbar has the colour the app gives.
 */
public class TMPurchaseUrlResolver extends IntegrationYCUrlResolver
{
    private final int toolbarColor;

    public TMPurchaseUrlResolver(int toolbarColor)
    {
        this.toolbarColor = toolbarColor;
    }

    @Override
    public String[] getFeatures()
    {
        // This is the feature name that the resolver answers for.
        return new String[]{"TM_PURCHASE"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context)
    {
        // This must run first: it fills the inherited url field that the intent's data is built
        // from two lines down.
        parseYCUrl(ycUrl);
        Intent intent = new CustomTabsIntent.Builder().setToolbarColor(toolbarColor).setShowTitle(true).build().intent;
        return intent.setData(Uri.parse(url));
    }
}
