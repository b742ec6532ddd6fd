/*
 * Runs the SDK's background request loop: one Runnable drains sdk.requestQueue, which callers such
 * as SdkAPIImpl.getMCPFeed fill through enqueueRequest, and handles each EventMessage2 by its
 * Command. Playback commands build a playlist through JalvilixVideoLoader and hand it to the
 * current video session. Adobe commands become plugin events, and feed requests fetch each URL and
 * report the text as data events. The loop runs while sdk.ready is true, and it handles events
 * while holding the queue's monitor, so any code that locks the queue to add work waits until the
 * current batch is done.
 */
package com.jalvilix.androidsdk.integration.impl;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.analytics.JalvilixVideoLoader;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSdkImpl;
import com.jalvilix.androidsdk.integration.events.EventMessage2;
import com.jalvilix.androidsdk.player.PalManager;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Duple;

import java.util.ArrayList;

/**
 * Keeps no state of its own; it reads the SDK's request queue, ready flag, video API and lifecycle
 * module on each pass.
 */
public class EventQueueWorker implements Runnable {
    private final static String TAG = JalvilixSDK.class.getSimpleName();

    private final JalvilixSdkImpl sdk;

    public EventQueueWorker(JalvilixSdkImpl sdk) {
        this.sdk = sdk;
    }

    /**
     * Packs the command name and its optional extras under "command" and "commandExtra" and routes
     * them as a HANDLE_ADOBE_COMMAND plugin event; commands without arguments pass null as
     * commandExtra.
     */
    private void sendAdobeCommand(final String command, final Bundle commandExtra) {
        Bundle extra = new Bundle();
        extra.putString("command", command);
        extra.putBundle("commandExtra", commandExtra);
        sdk.dispatchPluginEvent(AnalyticsConstants.PlayerEvent.HANDLE_ADOBE_COMMAND, extra);
    }

    @Override
    public void run() {
        // Once ready turns false, the wait loop exits, events already in the queue are drained one
        // more time, and then this loop ends.
        while(sdk.ready) {
            synchronized (sdk.requestQueue) {
                while ( sdk.requestQueue.isEmpty() && sdk.ready) {
                    try {
                        // The 50 ms timed wait lets a change of sdk.ready be noticed without any
                        // notify call, and wait releases the monitor so other threads can add
                        // events in the meantime.
                        sdk.requestQueue.wait(50);
                    } catch (InterruptedException e) {
                        // keep polling
                    }
                }

                // Each handler runs synchronously on this thread, so a slow network load delays
                // every command behind it in the queue.
                while ( ! sdk.requestQueue.isEmpty()) {
                    EventMessage2 event = sdk.requestQueue.removeFirst();

                    // Events are handled in order, so a PLAY_MCP queued after this one is handled
                    // only after the nonce fetch returns.
                    if (event.type == Command.PAL_GENERATE_NONCE) {
                        PalManager palmgr = (PalManager) this.sdk.lifecycleModule.findPlugin(PalManager.class.getSimpleName());
                        palmgr.fetchNonceSynchronously();
                    }
                    else if (event.type == Command.PLAY_MCP) {
                        PalManager palmgr = (PalManager) this.sdk.lifecycleModule.findPlugin(PalManager.class.getSimpleName());
                        String cmsNonce = null;
                        // A nonce is passed only when the PalManager plugin is found and active;
                        // otherwise loadVideoFromApi receives null for cmsNonce.
                        if (palmgr != null && palmgr.isActive()) {
                            cmsNonce = palmgr.getNonce2();
                        }
                        // event.data must be a JalvilixPlaybackOptions or null, or the cast
                        // throws; a missing isFailover extra reads as false. f1 of the result is
                        // the playlist, and f2 is passed along unchanged as loadPlaylist's second
                        // argument.
                        Duple<ArrayList<Playable>, Playable> videoContainer = JalvilixVideoLoader.loadVideoFromApi(
                            event.extras.getString("mcpId"), event.extras.getBoolean("isFailover"), (JalvilixPlaybackOptions)event.data, event.extras.getString("videoToken"), cmsNonce
                        );

                        // A null result and an empty playlist are both only logged; nothing is
                        // reported back to the code that queued the load.
                        if (videoContainer != null && videoContainer.f1.size() > 0) {
                            if (this.sdk.video.getVideoSession() != null) {
                                this.sdk.video.getVideoSession().loadPlaylist(videoContainer.f1, videoContainer.f2);
                            } else {
                                AnvtLog.e(TAG, "Player is not initialized");
                            }
                        } else {
                            AnvtLog.e(TAG, "Playlist to be played is empty.");
                        }
                    }
                    else if (event.type == Command.PLAY_MCP_DIRECT) {
                        // Same flow as PLAY_MCP, except that the playlist comes from
                        // loadVideoFromJson and no PAL nonce is used.
                        Duple<ArrayList<Playable>, Playable> videoContainer = JalvilixVideoLoader.loadVideoFromJson(
                            event.extras.getString("mcpId"), event.extras.getBoolean("isFailover"), (JalvilixPlaybackOptions)event.data, event.extras.getString("videoToken")
                        );
                        if (videoContainer != null && videoContainer.f1.size() > 0) {
                            if (this.sdk.video.getVideoSession() != null) {
                                this.sdk.video.getVideoSession().loadPlaylist(videoContainer.f1, videoContainer.f2);
                            } else {
                                AnvtLog.e(TAG, "Player is not initialized");
                            }
                        } else {
                            AnvtLog.e(TAG, "Playlist to be played is empty.");
                        }
                    }
                    else if (event.type == Command.PLAY_URL) {
                        // Only the mcpId extra and the options reach loadDirectUrl; isFailover and
                        // videoToken are not read for PLAY_URL.
                        Duple<ArrayList<Playable>, Playable> videoContainer = JalvilixVideoLoader.loadDirectUrl(
                            event.extras.getString("mcpId"), (JalvilixPlaybackOptions)event.data
                        );
                        if (videoContainer != null && videoContainer.f1.size() > 0) {
                            if (this.sdk.video.getVideoSession() != null) {
                                this.sdk.video.getVideoSession().loadPlaylist(videoContainer.f1, videoContainer.f2);
                            } else {
                                AnvtLog.e(TAG, "Player is not initialized");
                            }
                        } else {
                            AnvtLog.e(TAG, "Playlist to be played is empty.");
                        }
                    }
                    else if (event.type == Command.HANDLE_NEW_EVENT) {
                        // The type extra falls back to "mcpid" when absent and is compared
                        // ignoring case, so the third argument is true for a missing value,
                        // "mcpid" or "MCPID", and false for anything else.
                        JalvilixVideoLoader.handleLinearMetadata(event.extras.getString("id"),
                            event.extras.getString("channelId"),
                            event.extras.getString("type", "mcpid").equalsIgnoreCase("mcpid"));
                    }
                    else if (event.type == Command.STOP) {
                        if (this.sdk.video.getVideoSession() != null) {
                            this.sdk.video.getVideoSession().stopVideo(true);
                        } else {
                            AnvtLog.e(TAG, "Player is not initialized");
                        }
                    }
                    else if (event.type == Command.ADOBE_CHECK_AUTHN) {
                        sendAdobeCommand("checkAuthN", null);
                    }
                    else if (event.type == Command.ADOBE_LOGIN) {
                        sendAdobeCommand("login", null);
                    }
                    else if (event.type == Command.ADOBE_LOGIN_TEMPPASS) {
                        // loginTempPass and setSelectedMVPD forward the caller's extras unchanged;
                        // the other Adobe commands send null.
                        sendAdobeCommand("loginTempPass", event.extras);
                    }
                    else if (event.type == Command.ADOBE_LOGOUT) {
                        // Playback is stopped before the logout command is dispatched.
                        this.sdk.video.stop();
                        sendAdobeCommand("logout", null);
                    }
                    else if (event.type == Command.ADOBE_SET_SELECTED_MVPD) {
                        sendAdobeCommand("setSelectedMVPD", event.extras);
                    }
                    else if (event.type == Command.JALVILIX_GET_MCP_FEED) {
                        fetchMcpFeeds(event.extras);
                    }
                }
            }
        }
    }

    /**
     * Fetches the URLs one after another on the worker thread and emits one MCP_FEED_READY data
     * event per URL whose text came back non-null, in list order. URLs that return null are
     * skipped without any event, so a client may get fewer events than URLs. Reads the "urls" list
     * that SdkAPIImpl.getMCPFeed puts in the extras.
     */
    private void fetchMcpFeeds(Bundle extras) {
        ArrayList<String> urls = extras.getStringArrayList("urls");
        for (String url : urls) {
            // The 3 is passed as the second wgetText argument; its meaning is defined by
            // JalvilixNetwork.
            String mcpFeed = JalvilixNetwork.wgetText(url, 3);
            if (mcpFeed == null) {
                continue;
            }

            // feed loaded, notify the client with a data event
            Bundle data = new Bundle();
            data.putString("mcpFeed", mcpFeed);
            data.putString("url", url.toString());
            this.sdk.dispatchDataEvent(JalvilixGlobals.DataEvent.MCP_FEED_READY, "MCP Feed is ready", data);
        }
    }

    /**
     * Every constant has a branch in run(); a constant added without one would be removed from the
     * queue and silently dropped.
     */
    public enum Command {
        ADOBE_CHECK_AUTHN,
        ADOBE_LOGIN,
        ADOBE_LOGIN_TEMPPASS,
        ADOBE_LOGOUT,
        ADOBE_SET_SELECTED_MVPD,
        JALVILIX_GET_MCP_FEED,
        PAL_GENERATE_NONCE,
        PLAY_MCP,
        PLAY_MCP_DIRECT,
        PLAY_URL,
        STOP,
        HANDLE_NEW_EVENT
    }
}
