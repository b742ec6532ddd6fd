/*
 * Media list page under loader type 10. An optional media path argument becomes a full URL on the
 * configured base; without it the media feed's string resource path is used. The parsed MediaData
 * is walked section by section, and each item becomes a tappable text row that plays it.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import java.util.List;

/**
 * The game's media: the media feed (MediaData) at the given media path, or else the game's media
 * path, plus "/" + the game id; a row per item, whose tap opens it.
 */
public class NewsFragment extends GameLoadingFragment<MediaData>
{
    private static final int TYPE = 10;
    private static final String ARG_MEDIA_PATH = "ARG_MEDIA_PATH";

    public NewsFragment()
    {
        super(TYPE);
    }

    public static Fragment newInstance(String gameId, BoxScoreData.BoxState state)
    {
        return newInstance(gameId, state, null);
    }

    public static Fragment newInstance(String gameId, BoxScoreData.BoxState state, String mediaPath)
    {
        NewsFragment fragment = withGameId(new NewsFragment(), gameId);
        // Stored even when null, so getLoadingUrl then returns null and the default path applies.
        fragment.getArguments().putString(ARG_MEDIA_PATH, mediaPath);
        return fragment;
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_GAMESTATS_MEDIA;
    }

    @Override
    protected String getLoadingUrl()
    {
        String mediaPath = getArguments().getString(ARG_MEDIA_PATH);
        // E.g. media path "/news" gives the base URL followed by "/news", to which the loader
        // still adds "/" and the game id.
        return mediaPath != null ? Config.getBaseUrl() + mediaPath : null;
    }

    @Override
    protected void loadWithNode(int type, Node node)
    {
        data = new MediaData(node);
    }

    @Override
    protected void populate(int type)
    {
        page.removeAllViews();
        // MediaData iterates as sections, each a list of items, and rows keep that order.
        for (List<MediaItem> section : data)
            for (MediaItem item : section)
                addRow(item.title).setOnClickListener(v -> MediaActivity.playMediaItem(getContext(), item, "VOD", gameId));
    }
}
