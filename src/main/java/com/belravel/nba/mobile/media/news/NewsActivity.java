/*
 * Only builds the launch intent, while loading and display come from MediaActivity. For example,
 * id "7" appends "/7" to the news path, a null or empty id leaves the path as it is, and the title
 * is always NEWS.
 */
package com.belravel.nba.mobile.media.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nfl.titans.R;

/** The news: the media list of the app server's news feed (LOADING_PATH_NEWS, plus "/" + the link's id when it has one). */
public class NewsActivity extends MediaActivity
{
    public static Intent getIntent(Context context, String id)
    {
        String path = context.getString(R.string.LOADING_PATH_NEWS) + (TextUtils.isEmpty(id) ? "" : "/" + id);
        return new Intent(context, NewsActivity.class).putExtra("Media Activity extra path", path)
                .putExtra("Media Activity screen title", "NEWS");
    }
}
