/*
 * Connects player events to a Nielsen AppSdk session for DCR measurement. The constructor creates
 * the SDK from the nielsenDCR config. Data events build content and ad metadata as JSON strings
 * from the configured context data through the resolver. Video events start and stop the session,
 * forward playhead positions, and switch the SDK between content and ad metadata. Three flags are
 * shared across handlers: playing makes startNielsen a no-op while a session is running, inAdBreak
 * chooses which metadata is loaded, and videoStopped holds back a restart after new program
 * metadata until the video resumes. processRequest reads or sets the user opt-out URL.
 */
package com.jalvilix.androidsdk.heartbeat.nielsen;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;
import com.jalvilix.androidsdk.analytics2.PluginRequest;
import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenSessionHandler extends AnalyticsManager2 implements IAppNotifier {
    private static final String TAG = "a";
    /**
     * If the context is gone by init time, appSdk stays null, and every AppSdk call in this class
     * is then skipped by its null check.
     */
    private final WeakReference<Context> contextRef;
    private AppSdk appSdk;
    private MetadataState metadata = new MetadataState();
    private boolean playing = false;
    /** The video is paused, ended or failed: new program metadata then waits for the resume. */
    private boolean videoStopped = false;
    private boolean contentVideo = false;
    private boolean inAdBreak = false;
    /**
     * Last content timestamp sent, in whole seconds; a playhead event in the same second is not
     * forwarded again.
     */
    private long lastPlayhead = 0;
    /**
     * Stream offset in seconds at which the current ad began; ad playhead positions are measured
     * from it.
     */
    private long adStartOffset = 0;
    /**
     * Last ad position sent; 0 means the first playhead event of the break has not arrived yet.
     */
    private long adPlayhead = 0;
    private final ExperienceDataResolver macroManager;

    public NielsenSessionHandler(Context context) {
        contextRef = new WeakReference<>(context);
        macroManager = ExperienceDataResolver.getInstance();
        initAppSdk();
    }

    private void initAppSdk() {
        Context context;
        if (contextRef != null && contextRef.get() != null) {
            context = contextRef.get();
        } else {
            AnvtLog.e(TAG, "Invalid context has been passed!");
            return;
        }
        // Builds the SDK config JSON from the app name, app version, sfcode and app id in the
        // nielsenDCR config.
        String dcrConfig = "{\"appname\":\"" + JalvilixConfig.getInstance().nielsenDCR.getParam(JalvilixConfig.NielsenDCRParam.app_name.toString())
        + "\",\"appversion\":\"" + JalvilixConfig.getInstance().nielsenDCR.getParam(JalvilixConfig.NielsenDCRParam.app_version.toString())
        + "\",\"sfcode\":\"" + JalvilixConfig.getInstance().nielsenDCR.getParam(JalvilixConfig.NielsenDCRParam.sf_code.toString())
        + "\",\"appid\":\"" + JalvilixConfig.getInstance().nielsenDCR.getParam(JalvilixConfig.NielsenDCRParam.app_id.toString()) + "\"}";
        AnvtLog.d(TAG, "Nielsen DCR Config: " + dcrConfig);
        appSdk = new AppSdk(context, dcrConfig, this);
        // An invalid SDK is only logged; appSdk keeps the instance.
        if (!appSdk.isValid()) {
            AnvtLog.e(TAG, "Failed in creating the App SDK framework");
        }
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent eventId, String videoTitle, Bundle data) {
        if (eventId == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            if (data.getString("videoJson") == null) {
                AnvtLog.e(TAG, "No video JSON found. Aborting");
                return false;
            }
            try {
                JSONObject videoJson = new JSONObject(data.getString("videoJson"));
                // contentVideo is false only when video_type equals "2", ignoring case; a missing
                // field gives "" and counts as content. If parsing fails, the previous value is
                // kept.
                contentVideo = !videoJson.optString("video_type").equalsIgnoreCase("2");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The channel name is set only on load success; the metadata below is built even when
            // the JSON failed to parse.
            this.metadata.setChannelName(JalvilixConfig.getInstance().nielsenDCR.getParam(JalvilixConfig.NielsenDCRParam.channel.toString()));
            this.metadata.buildContentMetadata();
            this.metadata.buildAdMetadata();

        } else if (eventId == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            // A stop, rebuild and start is needed to send the new program metadata, because
            // startNielsen does nothing while playing is true; a stopped video starts it on resume.
            stopNielsen();
            this.metadata.buildContentMetadata();
            this.metadata.buildAdMetadata();
            // While paused or ended, the rebuilt metadata waits; startNielsen on VIDEO_RESUMED
            // loads it.
            if (!videoStopped) {
                startNielsen();
            }
        }
        return false;
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent eventId, Bundle data) {
        if (eventId == JalvilixGlobals.VideoEvent.VIDEO_STARTED) {
            videoStopped = false;
            // Only content videos start on VIDEO_STARTED; other video types start on
            // VIDEO_RESUMED.
            if (contentVideo) {
                startNielsen();
            }
        } else if (eventId == JalvilixGlobals.VideoEvent.VIDEO_RESUMED) {
            videoStopped = false;
            startNielsen();
        } else if (eventId == JalvilixGlobals.VideoEvent.VIDEO_ENDED ||
                eventId == JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED ||
                eventId == JalvilixGlobals.VideoEvent.VIDEO_PAUSED ||
                eventId == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR) {
            videoStopped = true;
            stopNielsen();
        } else if (eventId == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
            // Playhead events are ignored until a session has started.
            if (!playing || appSdk == null) {
                return false;
            }

            long ts = 0;
            long offset;
            long position;
            // Timestamps arrive in milliseconds and are reduced to seconds; Bundle.getLong returns
            // 0 for a missing key.
            if (data.containsKey("ts")) {
                ts = data.getLong("ts") / 1000;
            }
            if (data.containsKey("ots")) {
                offset = data.getLong("ots") / 1000;
            } else {
                offset = data.getLong("ts") / 1000;
            }
            if (inAdBreak || ts == lastPlayhead) {
                if (inAdBreak) {
                    // Example: the ad starts at ots 120000, so adStartOffset is 120 and adPlayhead
                    // is 0; the first playhead at offset 120 re-anchors to 120 and sends 0, then
                    // 1; offset 121 sends 2; a repeat of 121 sends nothing.
                    if (adPlayhead == 0) {
                        adStartOffset = offset;
                        appSdk.setPlayheadPosition(0);
                    }
                    position = offset - adStartOffset + 1;
                    if (position != adPlayhead) {
                        appSdk.setPlayheadPosition(position);
                    }
                    adPlayhead = position;
                }
            } else {
                if (contentVideo) {
                    position = data.getLong("ts") / 1000;
                    appSdk.setPlayheadPosition(position);
                } else {
                    // Non-content videos report wall-clock epoch seconds instead of the stream
                    // timestamp.
                    position = Calendar.getInstance().getTimeInMillis() / 1000;
                    appSdk.setPlayheadPosition(position);
                }
                // Updated only outside ad breaks, so after an ad the first content tick is
                // compared with the pre-ad timestamp.
                lastPlayhead = ts;
            }
        } else if (eventId == JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED) {
            // Content metadata is reloaded only when an ad break was open, and only if a session
            // is playing.
            if (inAdBreak) {
                inAdBreak = false;
                if (playing && appSdk != null) {
                    appSdk.loadMetadata(this.metadata.contentMetadata);
                }
            }
        } else if (eventId == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED) {
            // Ad metadata is rebuilt at each ad start so resolver values reflect the current
            // moment.
            this.metadata.buildAdMetadata();
            inAdBreak = true;
            if (playing && appSdk != null) {
                AnvtLog.d(TAG, "adMetadata: " + this.metadata.adMetadata);
                appSdk.loadMetadata(this.metadata.adMetadata);
            }
            if (data.containsKey("ots")) {
                adStartOffset = data.getLong("ots") / 1000;
            } else {
                adStartOffset = data.getLong("ts") / 1000;
            }
            // Resetting to 0 makes the first playhead of this break re-anchor adStartOffset and
            // send position 0.
            adPlayhead = 0;
        } else if (eventId == JalvilixGlobals.VideoEvent.STREAMINFO_SLATE_STARTED) {
            // Ends ad experience processing
            if (inAdBreak) {
                inAdBreak = false;
                if (playing && appSdk != null) {
                    appSdk.loadMetadata(this.metadata.contentMetadata);
                }
            }
        }
        return false;
    }

    @Override
    public void onAppSdkEvent(long timestamp, int eventCode, String info) {

    }

    @Override
    public JSONObject processRequest(PluginRequest.NielsenCommand command, JSONObject data) {
        // No SDK, an unknown command, and the set command all return null; only the get command
        // returns an object.
        if (appSdk == null) {
            return null;
        }
        if (command == PluginRequest.NielsenCommand.NIELSEN_GET_OPT_OUT_URL) {
            String optOutUrl = appSdk.userOptOutURLString();
            if (optOutUrl == null) {
                return null;
            }

            JSONObject response = new JSONObject();
            try {
                response.put("optOutUrl", optOutUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;

        } else if (command == PluginRequest.NielsenCommand.NIELSEN_SET_OPT_OUT_URL) {
            if (data.has("optOutUrl")) {
                try {
                    String optOutUrl = data.getString("optOutUrl");
                    appSdk.userOptOut(optOutUrl);
                    // Only for this exact URL is the content metadata loaded again after the
                    // opt-out call, whether or not a session is playing.
                    if (optOutUrl.equals("nielsenappsdk://0")) {
                        AnvtLog.d(TAG, "channelMetadata: " + this.metadata.contentMetadata);
                        appSdk.loadMetadata(this.metadata.contentMetadata);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Calls play with the channel info and then loads the metadata that matches the current ad
     * state; nothing happens while playing is already true.
     */
    private void startNielsen() {
        if (!playing && appSdk != null) {
            AnvtLog.d(TAG, "Nielsen DCR starting! channelInfo:" + metadata.channelInfo + " channelMetadata:" + metadata.contentMetadata);
            appSdk.play(metadata.channelInfo);
            if (!inAdBreak) {
                appSdk.loadMetadata(metadata.contentMetadata);
            } else {
                appSdk.loadMetadata(metadata.adMetadata);
            }
            playing = true;
        }
    }

    /**
     * stop is sent only for a running session, but the flag is cleared either way so the next
     * startNielsen proceeds.
     */
    private void stopNielsen() {
        if (appSdk == null) {
            return;
        }
        if (playing) {
            AnvtLog.d(TAG, "Nielsen DCR stopping! channelInfo:" + metadata.channelInfo + " channelMetadata:" + metadata.contentMetadata);
            appSdk.stop();
        }
        playing = false;
    }

    /**
     * Holds the JSON strings passed to the SDK; each is "" until built, and a build keeps the
     * previous string when the config has no matching context data.
     */
    private class MetadataState {
        private String channelInfo;
        private String contentMetadata;
        private String adMetadata;

        MetadataState() {
            channelInfo = "";
            contentMetadata = "";
            adMetadata = "";
        }

        private void buildContentMetadata() {
            if (JalvilixConfig.getInstance().nielsenDCR.mContentContextData != null) {
                HashMap<String, String> resolvedMetadata =
                        macroManager.resolveContextData(JalvilixConfig.getInstance().nielsenDCR.mContentContextData);
                contentMetadata = new JSONObject(resolvedMetadata).toString();
            }
        }

        /**
         * The name is placed into the JSON text as given, without escaping.
         */
        private void setChannelName(String channelName) {
            channelInfo = "{ \"channelName\" : \"" + channelName + "\" }";
        }

        private void buildAdMetadata() {
            // The check is on the ad context data that is resolved.
            if (JalvilixConfig.getInstance().nielsenDCR.mAdContextData != null) {
                HashMap<String, String> resolvedMetadata =
                        macroManager.resolveContextData(JalvilixConfig.getInstance().nielsenDCR.mAdContextData);
                adMetadata = new JSONObject(resolvedMetadata).toString();
            }
        }
    }
}
