/*
 * Reads custom "#JALVILIX" tags from an HLS playlist into a JalvilixPlaylistMetadata.
 * downloadAndParse fetches the playlist into a new temp file in the app's cache directory and
 * hands it to parse. parse scans the file line by line and routes each recognised tag's value
 * through applyTag into the builder.
 */
package com.jalvilix.androidsdk.player.playlist;

import android.content.Context;

import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.google.common.collect.ImmutableSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PlaylistMetadataExtractor {

    /**
     * Only these exact tag names before the first colon are recorded; other "#JALVILIX" lines are
     * ignored.
     */
    static final ImmutableSet<String> KNOWN_TAGS = ImmutableSet.of
            (
                    "#JALVILIX-STREAM-CUE",
                    "#JALVILIX-STREAM-CUE-SEC",
                    "#JALVILIX-STREAM-INFO",
                    "#JALVILIX-SEGMENT-INFO",
                    "#JALVILIX-STREAM-ID",
                    "#JALVILIX-TIMED-METADATA",
                    "#JALVILIX-CDN-PROVIDER",
                    "#JALVILIX-SESSION-ID"
            );

    private static final String CACHE_PREFIX = "cached-playlist";
    private static final String CACHE_SUFFIX = "m3u8";
    private static final String LOG_TAG = "JalvilixPlaylistMetadataExtractor";
    private final Context context;

    public PlaylistMetadataExtractor(Context context) {
        this.context = context;
    }

    public JalvilixPlaylistMetadata downloadAndParse(String url) throws IOException {
        // createTempFile gives each call a unique name, so concurrent downloads do not overwrite
        // each other's files.
        File cachedPlaylist = File.createTempFile(CACHE_PREFIX, CACHE_SUFFIX, context.getCacheDir());
        try {
            JalvilixNetwork.wgetToFile(url, 3, cachedPlaylist);
            AnvtLog.d(LOG_TAG, "Downloaded playlist.");
        } catch (IOException e) {
            e.printStackTrace();
        }


        return parse(cachedPlaylist);
    }

    public JalvilixPlaylistMetadata parse(File m3u8) throws IOException {
        JalvilixPlaylistMetadata.MetadataBuilder builder = JalvilixPlaylistMetadata.newBuilder();

        try (BufferedReader reader = new BufferedReader(new FileReader(m3u8.getAbsolutePath()))) {
            String line;
            // If a tag appears more than once, the last line wins, because the setter replaces the
            // earlier value.
            while ((line = reader.readLine()) != null) {
                // The tag is the text before the first colon, and the value starts two characters
                // past that colon. For example, "#JALVILIX-STREAM-ID: abc" gives tag
                // "#JALVILIX-STREAM-ID" and value "abc". Matching is exact, so
                // "#JALVILIX-STREAM-CUE-SEC" is never taken for "#JALVILIX-STREAM-CUE".
                if (line.contains(":") && line.startsWith("#JALVILIX")) {
                    String s = line.substring(0, line.indexOf(':'));
                    if (KNOWN_TAGS.contains(s)) {
                        applyTag(builder, s, line.substring(line.indexOf(':') + 2));
                    }
                }
            }
        }

        return builder.build();
    }

    /**
     * Maps each known tag to its one builder setter; any other tag leaves the builder unchanged.
     */
    private void applyTag(JalvilixPlaylistMetadata.MetadataBuilder builder, String tag, String value) {
        switch (tag) {
            case "#JALVILIX-STREAM-CUE-SEC":
                builder.setStreamCueSec(value);
                break;
            case "#JALVILIX-STREAM-CUE":
                builder.setStreamCue(value);
                break;
            case "#JALVILIX-STREAM-ID":
                builder.setStreamId(value);
                break;
            case "#JALVILIX-STREAM-INFO":
                builder.setStreamInfo(value);
                break;
            case "#JALVILIX-TIMED-METADATA":
                builder.setTimedMetadata(value);
                break;
            case "#JALVILIX-SEGMENT-INFO":
                builder.setSegmentInfo(value);
                break;
            case "#JALVILIX-CDN-PROVIDER":
                builder.setCdnProvider(value);
                break;
            case "#JALVILIX-SESSION-ID":
                builder.setSessionId(value);
            default:
                break;
        }
    }
}
