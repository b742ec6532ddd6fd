/*
 * Builds the news screen Intent for the inherited id after parseYCUrl has run on the link. It adds
 * the news open-link label as the default button label.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nfl.titans.R;

public class NewsResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"NEWS"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);

        Intent i = NewsActivity.getIntent(context, id);
        i.putExtra("Extra default button link label", context.getString(R.string.news_open_link_label));
        return i;
    }
}
