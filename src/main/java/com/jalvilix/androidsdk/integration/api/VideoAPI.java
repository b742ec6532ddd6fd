package com.jalvilix.androidsdk.integration.api;

import android.content.Context;

import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.player.JalvilixVideoSession;

import org.json.JSONObject;

/**
 * Playback control surface of the SDK. Each load overload names the media cloud ID and the type of
 * object to play; options, failover and video token are optional extras on top of that pair.
 */
public abstract class VideoAPI {

    /**
     * Initialize the player.
     * @param activityContext Pass in the current activity context
     * @param playerUI the player UI to use
     * @return true if creation of the player is successful, false otherwise.
     */
    public abstract boolean initPlayer(Context activityContext, JalvilixPlayerUI playerUI);

    /**
     * Load an MCP ID for video playback in the internal player.
     * @param mcpId Media cloud ID of interest.
     * @param videoType indicate which type of object should be played
     * @return true on success, false on fail.
     */
    public abstract boolean load(String mcpId, JalvilixGlobals.VideoType videoType);

    /**
     * Load an MCP ID for video playback in the internal player.
     * @param mcpId Media cloud ID from API. (EX:12345)
     * @param videoType indicate which type of object should be played
     * @param videoToken video token for this load
     * @return true on success, false on fail.
     */
    public abstract boolean load(String mcpId, JalvilixGlobals.VideoType videoType, String videoToken);

    /**
     * Load an MCP ID for video playback in the internal player.
     *
     * @param mcpId         Media cloud ID from API. (EX:12345).
     * @param videoType     indicate which type of object should be played
     * @param playbackOptions Playback options for this MCP load.
     * @param isFailover    set to true to load the failover MCP ID.
     * @param videoToken    video token for this load.
     * @return true on success, false on fail.
     */
    public abstract boolean load(String mcpId, JalvilixGlobals.VideoType videoType, JalvilixPlaybackOptions playbackOptions, boolean isFailover, String videoToken);

    /**
     * Same as the five-argument load without the failover flag, for callers that always load the
     * primary MCP ID.
     */
    public abstract boolean load(String mcpId, JalvilixGlobals.VideoType videoType, JalvilixPlaybackOptions playbackOptions, String videoToken);

    /**
     * Load with playback options but no video token and no failover flag.
     */
    public abstract boolean load(String mcpId, JalvilixGlobals.VideoType videoType, JalvilixPlaybackOptions playbackOptions);
    /**
     * Update the SSAI session of the loaded video.
     *
     * @return true on success, false on fail.
     */
    public abstract boolean updateSsaiSession();

    /**
     * @return Returns type of video which is being played.
     */
    public abstract JalvilixGlobals.VideoType getCurrentPlayingVideoType();

    /**
     * Pause the video in the player if possible.
     */
    public abstract boolean pause();

    /**
     * Resume a paused video in the player if possible.
     *
     * @return true on success, false on fail.
     */
    public abstract boolean resume();

    /**
     * Stop the video in the player, and end this playback session.
     *
     * @return true if successful, false otherwise.
     */
    public abstract boolean stop();

    /**
     * Position to a specified position in an existing video. startPositionMs is in milliseconds.
     *
     * @param startPositionMs start Position in milliseconds(ms)
     * @return true if successful, false otherwise.
     */
    public abstract boolean seek(long startPositionMs);

    /**
     * Position to a specified position in an existing video in milliseconds.
     *
     * @param startPositionMs start Position in milliseconds(ms)
     */
    public abstract boolean seek(int startPositionMs);

    /**
     * Position to a specified position in an existing video. startPositionMs is in percentage.
     *
     * @param startPositionPercentage start Position percentage
     * @return true if successful, false otherwise.
     */
    public abstract boolean seek(float startPositionPercentage);

    /**
     * Get video status.
     *
     * @return JSONObject containing parameters.
     */
    public abstract JSONObject getStatus();

    /**
     * Convert a content time to the stream time.
     *
     * @param VideoEventTimestamp content time
     * @return stream time
     */
    public abstract double getStreamTimeFromContentTime(double VideoEventTimestamp);

    /**
     * Set the audio volume for the Jalvilix Player.
     *
     * @param volume set the volume level for the Jalvilix Player.
     */
    public abstract boolean setVolume(float volume);

    /**
     * Get the audio volume level for the Jalvilix Player.
     *
     * @return current volume level
     */
    public abstract float getVolume();

    /**
     * Mute the Jalvilix Player.
     */
    public abstract boolean mute();

    /**
     * Unmute the Jalvilix Player.
     */
    public abstract boolean unmute();

    /**
     * Go Live if it is a LIVE stream.
     */
    public abstract boolean goLive();

    /**
     * @return list of available captions language list
     */
    public abstract String[] getCaptionsLanguageList();

    /**
     * @param metadata new program metadata
     */
    public abstract boolean newProgramMetadataAvailable(String metadata);

    /**
     * update playback options from previously used Options
     * @param pO input playbackOptions
     */
    public abstract boolean updatePlaybackOptions(JalvilixPlaybackOptions pO);

    /**
     * @return current video session used by SDK
     */
    public abstract JalvilixVideoSession getVideoSession();
}
