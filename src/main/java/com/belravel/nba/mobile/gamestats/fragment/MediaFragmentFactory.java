/*
 * Chooses the media page for a game centre tab. A tab link with a path query parameter loads that
 * media path. Otherwise the page falls back to the game's default media feed.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;

public class MediaFragmentFactory
{
    /** The media page of a tab: the media path its link's "path" names, if any. */
    public static Fragment createFragment(GameStatsTabActivity.Tab tab, String gameId, BoxScoreData.BoxState state)
    {
        // A null or empty link skips parsing, and a missing or empty path parameter also falls
        // back to the default feed.
        String mediaPath = TextUtils.isEmpty(tab.ycUrl) ? null : new YCUrl(tab.ycUrl).getQueryParameter("path");
        return TextUtils.isEmpty(mediaPath) ? NewsFragment.newInstance(gameId, state) : NewsFragment.newInstance(gameId, state, mediaPath);
    }
}
