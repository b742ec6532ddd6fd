/*
 * Copies its own intent extras onto the keys the full-screen player reads, rewriting the same
 * intent before super.onCreate so the base class finds them there.
 */
package com.belravel.nba.mobile.media.audio;

import android.os.Bundle;

import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nba.mobile.video.ima.FullScreenImaVideoPlayerActivity;

/**
 * A podcast (extra "Audio activity extra item", its url and id; analytics "Audio Activity Resource
 * Major"), played by the full-screen player.
 */
public class AudioActivity extends FullScreenImaVideoPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SerializableMediaItem item = (SerializableMediaItem) getIntent().getSerializableExtra("Audio activity extra item");
        // These puts must come before super.onCreate. Without an item, both the media item extra
        // and the minor value are null.
        getIntent().putExtra("Video player activity extra media item", item)
                .putExtra("Video player activity extra analytics major res", getIntent().getStringExtra("Audio Activity Resource Major"))
                .putExtra("Video player activity extra analytics minor res", item == null ? null : item.id);
        super.onCreate(savedInstanceState);
    }
}
