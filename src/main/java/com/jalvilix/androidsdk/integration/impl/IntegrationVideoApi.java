/*
 * Implements the SDK's video-control calls on top of a shared JalvilixSdkImpl and keeps one
 * JalvilixVideoSession, which initPlayer creates. Most controls, such as mute, pause, volume, seek
 * and status, check that this session exists and pass the call to it. Without a session they log
 * and return false, null or -1. load and stop do not drive the session directly. They put commands
 * such as STOP and the PLAY_* variants on the integration's request queue, which initPlayer hands
 * off through submitWorker. initPlayer must therefore run first, or every session-backed call
 * fails.
 */
package com.jalvilix.androidsdk.integration.impl;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.api.v2.RequestPayload;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSdkImpl;
import com.jalvilix.androidsdk.integration.api.VideoAPI;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.player.JalvilixVideoSession;
import com.jalvilix.androidsdk.player.PalManager;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationVideoApi extends VideoAPI {
    /**
     * The tag comes from JalvilixSDK, so this class's log lines appear under the same tag as that
     * class.
     */
    private static final String TAG = JalvilixSDK.class.getSimpleName();
    /**
     * Shared SDK state that this class reads and changes: the player UI, the video and plugin
     * listener lists, the lifecycle module, the request queue and the failover and channel flags.
     */
    private final JalvilixSdkImpl integration;
    /**
     * Set only by load, and only for the three recognised types, so an unmatched type leaves the
     * previous value in place.
     */
    private JalvilixGlobals.VideoType videoType = null;
    /**
     * Null until initPlayer runs, and replaced on each later initPlayer call; every control method
     * tests it before use.
     */
    private JalvilixVideoSession videoSession = null;

    public IntegrationVideoApi(JalvilixSdkImpl integration) {
        this.integration = integration;
    }

    @Override
    public JalvilixGlobals.VideoType getCurrentPlayingVideoType() {
        return videoType;
    }

    @Override
    public JalvilixVideoSession getVideoSession() {
        return videoSession;
    }

    @Override
    public String[] getCaptionsLanguageList() {
        AnvtLog.d(TAG, "JalvilixSDK::getCaptionsLanguageList:");
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            // Without a session the caller gets null, not an empty array, so callers must check
            // for null.
            return null;
        }
        return videoSession.getClosedCaptionLanguageList();
    }

    @Override
    public JSONObject getStatus() {
        AnvtLog.d(TAG, "JalvilixSDK::getStatus:");
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return null;
        }
        return videoSession.getVideoStatus();
    }

    @Override
    public double getStreamTimeFromContentTime(double contentTime) {
        AnvtLog.d(TAG, "JalvilixSDK::getStreamTimeFromContentTime:" + contentTime);
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            // -1 signals that no session exists; a real stream time comes only from the session.
            return -1;
        }
        return videoSession.getStreamTimeFromContentTime(contentTime);
    }

    @Override
    public float getVolume() {
        AnvtLog.d(TAG, "JalvilixSDK::getVolume:");
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return -1;
        }
        return videoSession.getVolume();
    }

    @Override
    public boolean goLive() {
        AnvtLog.d(TAG, "JalvilixSDK::goLive:");
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }
        return videoSession.goLive();
    }

    @Override
    public boolean initPlayer(Context context, JalvilixPlayerUI playerUI) {
        AnvtLog.d(TAG, "JalvilixSDK::initPlayer:");

        // Quick sanity checks
        if (context == null || playerUI == null) {
            AnvtLog.e(TAG, "Player initialization failed. Do not pass null parameters");
            return false;
        }

        // Store local references
        integration.ui = playerUI;

        // A new session replaces any earlier one on each call; the earlier session is removed from
        // the listener lists.
        if (videoSession != null) {
            integration.videoListeners.remove(videoSession);
            integration.pluginListeners.remove(videoSession);
        }
        videoSession = new JalvilixVideoSession(context, integration.ui);

        // Points the logger at the new session, so a re-init moves logging away from the replaced
        // session.
        AnvtLog.setPlayer(videoSession);
        // Inserted at index 0, so the new session comes ahead of any listener registered earlier
        // in both lists.
        integration.videoListeners.add(0, videoSession);
        integration.pluginListeners.add(0, videoSession);

        // Disable full screen button
        integration.ui.player.setAdFullScreenButtonVisibility(View.GONE);
        integration.ui.player.setAdFullScreenButtonEnabled(false);

        // Clear the overlay play and pause icons
        integration.ui.player.setOverlayButtonIcon(JalvilixPlayerUI.OverlayButtonTypes.PLAY, null);
        integration.ui.player.setOverlayButtonIcon(JalvilixPlayerUI.OverlayButtonTypes.PAUSE, null);

        // Show the fullscreen button on the control bar
        integration.ui.controlBar.setButtonVisibility(JalvilixPlayerUI.ControlBarButtons.FULLSCREEN, View.VISIBLE);

        // The lifecycle module and the PAL plugin get the same UI. The plugin is found by its
        // simple class name and is skipped when absent.
        integration.lifecycleModule.attachUi(integration.ui);
        PalManager palManager = (PalManager) integration.lifecycleModule.findPlugin(PalManager.class.getSimpleName());
        if (palManager != null) {
            palManager.attachUi(integration.ui);
        }

        // Runs last, after the session, listeners and UI are wired, so queued work finds them
        // ready.
        integration.submitWorker();
        return true;
    }

    @Override
    public boolean load(String mcpId, JalvilixGlobals.VideoType videoType) {
        AnvtLog.d(TAG, "JalvilixSDK::load() " + mcpId + " | " + videoType);
        // Uses the shared PlaybackOptions instance and marks the load as not a failover;
        // useAlternateChannel is left as it was.
        return load(mcpId, videoType, JalvilixPlaybackOptions.getInstance(), false, null);
    }

    @Override
    public boolean load(String mcpId, JalvilixGlobals.VideoType videoType, String videoToken) {
        AnvtLog.d(TAG, "JalvilixSDK::load() " + mcpId + " | " + videoType + " | " + videoToken);
        return load(mcpId, videoType, JalvilixPlaybackOptions.getInstance(), false, videoToken);
    }

    @Override
    public boolean load(String mcpId, JalvilixGlobals.VideoType videoType, JalvilixPlaybackOptions jalvilixPlaybackOptions) {
        AnvtLog.d(TAG, "JalvilixSDK::load() " + mcpId + " | " + videoType);

        // The overloads that take explicit options clear useAlternateChannel; the options-less
        // overloads do not.
        integration.useAlternateChannel = false;
        return load(mcpId, videoType, jalvilixPlaybackOptions, false, null);
    }

    @Override
    public boolean load(String mcpId, JalvilixGlobals.VideoType videoType, JalvilixPlaybackOptions jalvilixPlaybackOptions, String videoToken) {
        AnvtLog.d(TAG, "JalvilixSDK::load() " + mcpId + " | " + videoType);

        integration.useAlternateChannel = false;
        return load(mcpId, videoType, jalvilixPlaybackOptions, false, videoToken);
    }

    @Override
    public boolean load(String mcpId, JalvilixGlobals.VideoType videoType, JalvilixPlaybackOptions jalvilixPlaybackOptions, boolean isInternalFailingOverVideo, String videoToken) {
        AnvtLog.d(TAG, "JalvilixSDK::load() " + mcpId + " | " + videoType + " | failover:" + isInternalFailingOverVideo + " | token:" + videoToken);

        // Stamped on entry, before validation, so a rejected call such as a null mcpId still
        // updates lastFailoverTime.
        integration.lastFailoverTime = System.currentTimeMillis();

        if (mcpId == null || mcpId.isEmpty()) {
            AnvtLog.e(TAG, "Please don't set video to null.");
            return false;
        }

        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }

        // Dispatched only after both checks pass, so a failed load emits no VIDEO_LOAD_STARTED.
        integration.dispatchDataEvent(JalvilixGlobals.DataEvent.VIDEO_LOAD_STARTED, "Video load has started.", null);

        // Update playback options
        updatePlaybackOptions(jalvilixPlaybackOptions);

        // Stop any existing video playback and related activities.
        integration.enqueueRequest(EventQueueWorker.Command.STOP, null, null);


        try {
            // toString(1) indents the JSON by one space. A JSONException only skips the logging,
            // and the load goes on.
            AnvtLog.d(TAG, "JalvilixSDK::load() JalvilixConfig: " + JalvilixConfig.toJSON().toString(1));

            AnvtLog.d(TAG, "JalvilixSDK::load() JalvilixPlaybackOptions: " + jalvilixPlaybackOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request details
        Bundle bundle = new Bundle();
        bundle.putString("mcpId", mcpId);
        // A null or empty token is left out of the bundle, so "" acts the same as no token.
        if (videoToken != null && videoToken.length() > 0) {
            bundle.putString("videoToken", videoToken);
        }
        bundle.putBoolean("isFailover", isInternalFailingOverVideo);


        // Any other type, null included, queues no play command and leaves this.videoType
        // unchanged, yet the method still returns true after queuing STOP.
        if (videoType == JalvilixGlobals.VideoType.VIDEO_TYPE_MCP) {

            // Queue a PAL nonce request ahead of MCP playback when the PAL module asks for it
            PalManager palManager = (PalManager) integration.lifecycleModule.findPlugin(PalManager.class.getSimpleName());
            if (palManager != null && palManager.isActive()) {
                // The nonce request goes ahead of PLAY_MCP with the same bundle and options, and
                // only when the PAL plugin exists and reports itself active.
                integration.enqueueRequest(EventQueueWorker.Command.PAL_GENERATE_NONCE, bundle, jalvilixPlaybackOptions);
            }

            integration.enqueueRequest(EventQueueWorker.Command.PLAY_MCP, bundle, jalvilixPlaybackOptions);

            this.videoType = JalvilixGlobals.VideoType.VIDEO_TYPE_MCP;
        } else if (videoType == JalvilixGlobals.VideoType.VIDEO_TYPE_MCP_DIRECT) {
            integration.enqueueRequest(EventQueueWorker.Command.PLAY_MCP_DIRECT, bundle, jalvilixPlaybackOptions);

            this.videoType = JalvilixGlobals.VideoType.VIDEO_TYPE_MCP_DIRECT;
        } else if (videoType == JalvilixGlobals.VideoType.VIDEO_TYPE_URL) {
            integration.enqueueRequest(EventQueueWorker.Command.PLAY_URL, bundle, jalvilixPlaybackOptions);

            this.videoType = JalvilixGlobals.VideoType.VIDEO_TYPE_URL;
        }

        // Published for every accepted load with the same bundle, whichever branch ran.
        JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.LOAD_REQUESTED, bundle);
        return true;
    }

    @Override
    public boolean mute() {
        AnvtLog.d(TAG, "JalvilixSDK::mute:");
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }
        return videoSession.mute();
    }

    @Override
    public boolean newProgramMetadataAvailable(String metaDataString) {
        AnvtLog.d(TAG, "JalvilixSDK::newProgramMetadataAvailable: " + metaDataString);

        Playable playable;

        // A null videoSession surfaces here as a NullPointerException, which makes the method
        // return false.
        try {
            playable = videoSession.getCurrentPlayable();
        } catch (NullPointerException e) {
            e.printStackTrace();

            AnvtLog.e(TAG, "Error trying to find content playable");
            return false;
        }

        // Only live content goes on; VOD playables and the case with no current playable are
        // refused.
        if (playable == null || playable.isVod()) {
            AnvtLog.e(TAG, "Triggering Program Metadata flow is for Live stream only.");
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putString("metaDataString", metaDataString);

        // The raw string goes to listeners both in the message and in the bundle under
        // "metaDataString".
        JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA, "External metadata: " + metaDataString, bundle);
        return true;
    }

    @Override
    public boolean pause() {
        AnvtLog.d(TAG, "JalvilixSDK::pause:");
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }
        return videoSession.pause();
    }

    @Override
    public boolean resume() {
        AnvtLog.d(TAG, "JalvilixSDK::resume:");
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }
        return videoSession.resumeVideo();
    }

    @Override
    public boolean seek(int percentage) {
        AnvtLog.d(TAG, "JalvilixSDK::seek: " + percentage);
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }
        // Values above 100 become 98 (for example 150 → 98), while 100 and below, negatives
        // included, pass unchanged.
        return videoSession.seekVideoPercent(percentage > 100 ? 98 : percentage);
    }

    @Override
    public boolean seek(float timeInSecond) {
        AnvtLog.d(TAG, "JalvilixSDK::seekVideo: " + timeInSecond);
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }
        // Seconds become milliseconds with the fraction dropped by the cast: 2.5 → 2500, 1.0005 →
        // 1000.
        return videoSession.requestSeek((long) (timeInSecond * 1000.0F));
    }

    @Override
    public boolean seek(long timeInMS) {
        AnvtLog.d(TAG, "JalvilixSDK::seekVideo: " + timeInMS);
        // Java overload choice sets the meaning. seek(5) is a percentage, seek(5f) is seconds and
        // seek(5L) is this live-only millisecond seek.
        if (videoSession == null || videoSession.getCurrentPlayable() == null) {
            AnvtLog.e(TAG, "Player is not initialized or no current playable");
            return false;
        }

        // VOD is refused here; VOD callers must use the percentage or seconds seek.
        if (videoSession.getCurrentPlayable().isVod()) {
            AnvtLog.e(TAG, "This seek() is exclusive to Live. Abandoning seek operation.");
            return false;
        } else
            return videoSession.seekTo(timeInMS);
    }

    @Override
    public boolean setVolume(float volume) {
        AnvtLog.d(TAG, "JalvilixSDK::setVolume: " + volume);
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }
        return videoSession.setVolume(volume);
    }

    @Override
    public boolean stop() {
        AnvtLog.d(TAG, "JalvilixSDK::stop: ");

        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }

        // Returns true once the STOP request is queued, without waiting for playback to stop.
        integration.enqueueRequest(EventQueueWorker.Command.STOP, null, null);
        return true;
    }

    @Override
    public boolean unmute() {
        AnvtLog.d(TAG, "JalvilixSDK::unmute: ");
        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }
        return videoSession.unmute();
    }

    @Override
    public boolean updatePlaybackOptions(JalvilixPlaybackOptions jalvilixPlaybackOptions) {
        AnvtLog.d(TAG, "JalvilixSDK::updatePlaybackOptions: " + jalvilixPlaybackOptions);

        // Checked before the session test, so a null argument logs this message even when no
        // player exists.
        if (jalvilixPlaybackOptions == null) {
            AnvtLog.e(TAG, "Please don't set JalvilixPlaybackOptions to null.");
            return false;
        }

        if (videoSession == null) {
            AnvtLog.e(TAG, "Player is not initialized");
            return false;
        }

        // customData and chromecastUserData are each sent separately to plugins as strings via
        // toString(); either, both or neither may be sent.
        if (jalvilixPlaybackOptions.customData != null) {
            Bundle bundle = new Bundle();
            bundle.putString("userData", jalvilixPlaybackOptions.customData.toString());
            integration.dispatchPluginEvent(AnalyticsConstants.PlayerEvent.EVENT_USER_DATA, bundle);
        }

        if (jalvilixPlaybackOptions.chromecastUserData != null) {
            Bundle bundle = new Bundle();
            bundle.putString("chromecastUserData", jalvilixPlaybackOptions.chromecastUserData.toString());
            integration.dispatchPluginEvent(AnalyticsConstants.PlayerEvent.EVENT_CHROMECAST_USER_DATA, bundle);
        }

        // Returns true after validation even when neither field was set and nothing was
        // dispatched.
        return true;
    }

    @Override
    public boolean updateSsaiSession() {
        Playable playable = videoSession.getCurrentPlayable();
        String dcsSessionId = videoSession.getJalvilixSessionId();

        // All three must hold: a current playable, a non-empty update URL and a session id.
        // Otherwise nothing is sent.
        if (playable == null || playable.getUpdateUrl().isEmpty() || dcsSessionId == null) {
            AnvtLog.e(TAG, "SSAI session cannot be updated unless a playback session is in progress.");
            return false;
        }

        // Each {{DCS_SESSION_ID}} placeholder is replaced by the session id; a template
        // ".../{{DCS_SESSION_ID}}/u" with id "abc" becomes ".../abc/u".
        String url = playable.getUpdateUrl().replace("{{DCS_SESSION_ID}}", dcsSessionId);
        // The body is the JSON ads object from RequestPayload, sent with a JSON content type.
        String payload = RequestPayload.buildAdsObject().toString();

        // The network result is not examined, so true means the request was issued, not that the
        // update succeeded.
        JalvilixNetwork.wpostString(url, payload, "application/json");
        return true;
    }
}
