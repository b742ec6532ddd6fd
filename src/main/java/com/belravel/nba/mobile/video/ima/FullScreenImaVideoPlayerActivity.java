/*
 * onCreate builds a title-over-video layout in code, reads the media item and starts a page view.
 * When the item is handed over from the inline player, it seeks to the saved position before
 * loading the URL. onPause stores the position in the default shared preferences under a
 * title-plus-id key and then pauses; onDestroy ends the page view.
 */
package com.belravel.nba.mobile.video.ima;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * A media item's video (or audio stream) played full screen: the item of extra "Video player
 * activity extra media item" with its title; one handed over from an inline player goes on from
 * where that one stopped, and where this one stops is kept for the next player of the item.
 */
public class FullScreenImaVideoPlayerActivity extends YinzMenuActivity
{
    private MediaItem mediaItem;
    private ImaVideoView videoView;
    private String pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mediaItem = (MediaItem) getIntent().getSerializableExtra("Video player activity extra media item");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        layout.addView(title);
        videoView = new ImaVideoView(this);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        videoView.setMediaController(new MediaController(this));
        // Without an item the screen stays a bare player with no title, page view or video, and
        // onPause saves nothing.
        if (mediaItem == null)
            return;
        title.setText(mediaItem.title);
        pageView = AnalyticsManager.startPageView(getIntent().getStringExtra("Video player activity extra analytics major res"),
                getIntent().getStringExtra("Video player activity extra analytics minor res"), null, null);
        // Only a hand-off from the inline player resumes; a missing key gives 0, the start.
        if (getIntent().getBooleanExtra("Is called from Inline Player", false))
            videoView.seekTo(PreferenceManager.getDefaultSharedPreferences(this).getInt(positionKey(), 0));
        videoView.setVideoPath(mediaItem.url);
    }

    /** Where a player of the item keeps its position: its title and id. */
    private String positionKey()
    {
        // A plain concatenation: title "Recap" and id "12" give "Recap12", so any player that
        // builds the same key shares the position.
        return mediaItem.title + mediaItem.id;
    }

    @Override
    protected void onPause()
    {
        // A position of 0 is not written, so a position saved earlier stays in place; saving
        // happens before the pause.
        if (mediaItem != null && videoView.getCurrentPosition() > 0)
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(positionKey(), videoView.getCurrentPosition()).apply();
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        AnalyticsManager.endPageView(pageView);
        super.onDestroy();
    }
}
