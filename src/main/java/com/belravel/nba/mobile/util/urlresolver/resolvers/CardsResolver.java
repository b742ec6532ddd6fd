/*
 * Registers under CARDS and leaves all parsing of the link to CardListActivity.buildIntent,
 * returning its intent for YCUrlResolver to launch.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.home.CardListActivity;

/** yc://feature/CARDS?path=&title=&majorResource=&minorResource=: the card list of the cards feed at path. */
public class CardsResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        // Matched regardless of case, since YCUrlResolver upper-cases names in Locale.US.
        return new String[] {"CARDS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        return CardListActivity.buildIntent(context, ycUrl);
    }
}
