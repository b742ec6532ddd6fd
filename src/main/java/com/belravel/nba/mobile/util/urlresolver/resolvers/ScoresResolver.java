/*
 * Returns an Intent for the scores screen with a link-label extra. The url is never read and
 * parseYCUrl is not called, so every SCORES link opens the same screen.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.scores.ScoresActivity;
import com.belravel.nfl.titans.R;

public class ScoresResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[] {"SCORES"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        Intent i = new Intent(context, ScoresActivity.class);
        i.putExtra("Extra default button link label", context.getString(R.string.scores_link_label));
        return i;
    }
}
