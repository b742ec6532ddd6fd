/*
 * Bridges one player's lifecycle to the Conviva SDK, turning player data events, video events and
 * player events into Conviva video-session and ad reports. The player calls onDataEvent,
 * onVideoEvent and handleEvent. Each of these maps its event to a ConvivaEvent, and
 * handleConvivaEvent applies it to the live video or ad analytics object. Shared fields track the
 * session and ads: sessionId is -2 while no session exists, adActive and adPodActive mark open ads
 * and ad breaks, and playerState and playheadTime hold the last reported playback state. A session
 * starts on the first load success, when metadata is parsed and built. releaseSession ends it,
 * releases the SDK and resets state, and the next session re-initialises the SDK first.
 */
package com.jalvilix.androidsdk.analytics2;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.configs.ConvivaConfig;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.conviva.api.ContentMetadata;
import com.conviva.sdk.ConvivaAdAnalytics;
import com.conviva.sdk.ConvivaAnalytics;
import com.conviva.sdk.ConvivaExperienceAnalytics;
import com.conviva.sdk.ConvivaSdkConstants;
import com.conviva.sdk.ConvivaVideoAnalytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the callback of each new video analytics object in configureVideoAnalytics.
 */
public class ConvivaManager extends AnalyticsManager2 implements ConvivaExperienceAnalytics.ICallback {

    private static String TAG = "ConvivaManager";
    //Context of the application
    Context context;

    //The video Analytics interface
    ConvivaVideoAnalytics videoAnalytics;

    //The Ad Analytics interface
    ConvivaAdAnalytics adAnalytics;

    /**
     * Read once in the constructor; supplies the gateway URL and customer key for init, and the
     * mapping and context key sets used when parsing metadata.
     */
    private ConvivaConfig convivaConfig;
    /**
     * True from CONVIVA_AD_START until releaseAd or an ad failure; while true, VIDEO_ENDED holds
     * the session open and the bitrate goes to the ad analytics object.
     */
    private boolean adActive;
    /**
     * Last bundle from STREAMINFO_ADPOD_STARTED, replayed as an ad pod start when a session begins
     * while an ad is active.
     */
    private Bundle adPodBundle;
    /**
     * Set on load success; cleared on load failure, stop and session end. Gates the foreground and
     * background reports and VIDEO_ENDED handling.
     */
    private boolean sessionActive;
    /**
     * Local record of the last state sent to Conviva; AD_IN_PROGRESS routes bitrate to the ad
     * analytics object and suppresses the periodic metrics in update().
     */
    private PlaybackState playerState;
    //Session identifier, -2 while no session exists
    private int sessionId;
    //MetaData
    private Map<String, Object> contentMetadata;

    private ContentMetadata.StreamType streamType;
    /**
     * Unresolved template values keyed by names such as streamUrl, assetName, duration and
     * defaultResource; filled by parseVideoMetadata and resolved in buildContentMetadata.
     */
    private HashMap<String, String> assetMetadata;
    /**
     * Values already resolved from the configured context; buildContextMap looks up each
     * configured context key here.
     */
    private HashMap<String, String> contextMetadata;

    /**
     * The "conviva" object of the last EVENT_USER_DATA payload; can become null when that payload
     * has no such object.
     */
    private JSONObject userData;

    //Playhead time in seconds
    private float playheadTime;
    /**
     * Last bitrate in kbps, -1 until the first update; replayed when a session starts and whenever
     * playing is reported.
     */
    private int bitrate;
    /**
     * Set by EVENT_SEEK_STARTED; cleared by a resume or by playhead movement after the seek.
     */
    private boolean seeking;
    /**
     * Playhead of the first playhead event after a seek began; -1 while none has arrived.
     */
    private float seekStartTime;
    private final ExperienceDataResolver stringResolver;

    /**
     * True while Conviva.duration is held back from the metadata, until the next VIDEO_STARTED
     * pushes the player length.
     */
    private boolean durationPending;
    /**
     * Counts ad pods in the current session; incremented per pod metadata build and reset to 0 by
     * resetState.
     */
    private int podIndex;
    /**
     * CDN provider from the last stream metadata change; used as Conviva.defaultResource when the
     * asset supplies none.
     */
    private String defaultResource;
    private boolean adPodActive;
    /**
     * Base map copied into every ad's metadata; replaced at each ad pod start.
     */
    private HashMap<String, Object> adPodMetadata;

    /**
     * Keeps the switch to the player length to at most once per resetState cycle, and keeps later
     * builds on the player length.
     */
    private boolean durationFallbackUsed;

    /**
     * Set after ConvivaAnalytics.release so the next createVideoSession initialises the SDK again.
     */
    private boolean sdkReleased;

    /**
     * Initializes the Conviva analytics SDK.
     *
     * @param context application context
     */
    public ConvivaManager(Context context) {
        this.context = context;
        // Runs first so sessionId starts at -2 and the playback fields hold defaults before
        // anything else reads them.
        resetState();
        this.sessionActive = false;

        // Gives bitrate -1 and clears the ad flags and the saved pod bundle.
        resetAdState();
        this.streamType = ContentMetadata.StreamType.UNKNOWN;
        this.userData = new JSONObject();
        this.stringResolver = ExperienceDataResolver.getInstance();
        this.convivaConfig = JalvilixConfig.getInstance().conviva;
        this.assetMetadata = new HashMap<>();
        this.contextMetadata = new HashMap<>();
        try {
            // The SDK must be initialised before any video or ad analytics object is built.
            initSdk();
        } catch (Exception e) {
            e.printStackTrace();
            AnvtLog.e(TAG, "Conviva Analytics Manager couldn't be initialized.");
            // Rethrown, so construction fails rather than leaving a manager with no initialised
            // SDK.
            throw e;
        }

        AnvtLog.d(TAG, "Conviva Analytics Manager is initialized with config.");
    }

    //Use this method to create Session Key
    public void createVideoSession() {
        try {
            // After releaseSession has released the SDK, it is initialised again before a new
            // video analytics object is built.
            reinitSdkIfReleased();
            videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(context);
            // Stored in the field so later rebuilds replace the same map that was sent with the
            // playback request.
            contentMetadata = buildContentMetadata();
            videoAnalytics.reportPlaybackRequested(contentMetadata);
            // A value of -2 leaves every session-gated report (state, bitrate, seek, ad break)
            // disabled.
            sessionId = videoAnalytics.getSessionId();
            if (sessionId != -2) {
                AnvtLog.d(TAG, "Session ID created :: " + sessionId);
            } else {
                AnvtLog.d(TAG, "Session key NOT created.");
            }
        } catch (Exception e) {
            // Failures are only logged, so videoAnalytics can be left built while sessionId is
            // still -2.
            AnvtLog.e(TAG, "Conviva Analytics Manager couldn't be created.");
        }
    }


    /**
     * Called right after createVideoSession during CONVIVA_SESSION_START; a no-op if building the
     * video analytics object failed.
     */
    private void configureVideoAnalytics() {
        if (videoAnalytics == null) {
            AnvtLog.d(TAG, "Cannot create player state instance. Client doesn't exist.");
            return;
        }

        try {
            videoAnalytics.setCallback(this);
            Map<String, Object> playerInfo = new HashMap<>();
            playerInfo.put("Conviva.framework", JalvilixSDK.getPlayerName());
            playerInfo.put("Conviva.frameworkVersion", JalvilixSDK.getSDKVersion());
            videoAnalytics.setPlayerInfo(playerInfo);
        } catch (Exception ex) {
            AnvtLog.d(TAG, "Cannot create player state instance:");
            ex.printStackTrace();
        }
    }

    //This method is used for mapping the content metadata
    public Map<String, Object> buildContentMetadata() {

        // Local map shadowing the field; callers store the result themselves.
        Map<String, Object> contentMetadata = new HashMap<String, Object>();
        try {

            String streamType = stringResolver.resolve("{{STREAMTYPE}}");
            // A resolved stream type wins over the config: "LIVE" gives true, "vod" gives false;
            // only a null result falls back to the config's isLive.
            boolean isLive = streamType == null ? JalvilixConfig.getInstance().conviva.isLive : streamType.equalsIgnoreCase("live");
            String streamUrl = stringResolver.resolve(assetMetadata.get("streamUrl"));

            // Without a stream URL the current epoch milliseconds are sent as text, so each build
            // gets a distinct value.
            contentMetadata.put("Conviva.streamUrl", streamUrl == null || streamUrl.isEmpty() ? String.valueOf(new Timestamp(System.currentTimeMillis()).getTime()) : streamUrl);
            String assetName = assetMetadata.get("assetName") != null ? stringResolver.resolve(assetMetadata.get("assetName")) : stringResolver.resolve("[[PROGRAM_NAME]]");
            contentMetadata.put("Conviva.assetName", assetName);
            contentMetadata.put("Conviva.isLive", isLive);

            String viewerId;
            try {
                //get the advertising ID for the current user
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(JalvilixConfig.getInstance().context.get());
                // Limit-ad-tracking leaves the viewer ID empty; only a failing lookup falls back
                // to the device's Android ID.
                if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                    viewerId = adInfo.getId();
                } else {
                    //Track with an empty viewerId
                    viewerId = "";
                }
            } catch (Exception e) {
                //Track with system defined android_id
                viewerId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                AnvtLog.e(TAG, "Exception occured trying to fetch advertising ID");
            }

            contentMetadata.put("Conviva.playerName", stringResolver.resolve("{{PLAYER_NAME}}"));
            contentMetadata.put("Conviva.viewerId", viewerId);
            String defResource = stringResolver.resolve(assetMetadata.get("defaultResource"));
            // The asset's default resource is preferred; otherwise the CDN provider from the last
            // stream metadata change is used, which may still be null.
            contentMetadata.put("Conviva.defaultResource", defResource == null || defResource.isEmpty() ? defaultResource : defResource);
            //Adding Context Metadata
            Map<String, String> contexMap = buildContextMap();
            // Context and user-data entries are added last, so a key equal to an earlier Conviva
            // key replaces its value.
            if (!contexMap.isEmpty())
                contentMetadata.putAll(contexMap);

            // Uses the player's length once the asset duration was found unusable or when the
            // asset gave none.
            String videoDuration = (durationPending || durationFallbackUsed || assetMetadata.get("duration") == null)
                    ? stringResolver.resolve("{{VIDEO_LENGTH}}")
                    : stringResolver.resolve(assetMetadata.get("duration"));

            // Example: a VOD asset with duration "0" parses to 0, so durationPending and
            // durationFallbackUsed are set and Conviva.duration is omitted. The next VIDEO_STARTED
            // clears pending and rebuilds from {{VIDEO_LENGTH}}; "1800.5" then gives 1800.
            int duration = 0;
            try {
                duration = (int) Double.parseDouble(videoDuration);
                // Live streams never defer, so a live duration of 0 is sent as 0.
                if (!isLive && duration == 0 && !durationFallbackUsed) {
                    durationPending = true;
                    durationFallbackUsed = true;
                }
            } catch (NumberFormatException ex) {
                // Unparseable text gets the same one-time deferral for VOD; for live, duration
                // stays 0 and is sent.
                if (!isLive && !durationFallbackUsed) {
                    durationPending = true;
                    durationFallbackUsed = true;
                }
            }

            // Omitted entirely while deferred, rather than sent as 0.
            if (!durationPending) {
                contentMetadata.put("Conviva.duration", duration); /* Asset play duration */
            }
            contentMetadata.put("Conviva.encodedFrameRate", 30);

        } catch (Exception ex) {
            AnvtLog.d(TAG, "Error creating Conviva content metadata:" + ex.getLocalizedMessage());
        }

        return contentMetadata;
    }

    /**
     * Clears only flags and bitrate; any ad analytics object is left as it is.
     */
    public void resetAdState() {
        adPodBundle = null;
        bitrate = -1;
        adActive = false;
        adPodActive = false;
    }

    /**
     * Returns per-session state to defaults and replaces the metadata maps with new empty ones.
     * After a session ends, buildContentMetadata has no asset data until the next parse.
     */
    public void resetState() {
        podIndex = 0;
        sessionId = -2;
        playheadTime = 0;
        playerState = PlaybackState.PLAYBACK_STATE_STOP;
        seeking = false;
        durationPending = false;
        durationFallbackUsed = false;
        seekStartTime = -1;
        assetMetadata = new HashMap<>();
        contentMetadata = new HashMap<>();
        adPodMetadata = new HashMap<>();
    }

    /**
     * Rebuilds the whole map and pushes it to the live session; without a session it is only
     * stored.
     */
    public Map<String, Object> updateContentMetadata() {
        contentMetadata = buildContentMetadata();
        if (videoAnalytics != null)
            videoAnalytics.setContentInfo(contentMetadata);
        return contentMetadata;
    }

    //Handles data events from the player
    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String id, Bundle data) {
        // Always returns false, whatever the event.
        switch (event) {
            case VIDEO_LOAD_STARTED:
                // Only ad loads are reported; a content load start does nothing here.
                boolean isAd = data.getBoolean("curIsAd", false);
                if (isAd) handleConvivaEvent(ConvivaEvent.CONVIVA_AD_LOAD, data);
                break;
            case VIDEO_LOAD_SUCCESS:
                // A session starts only on the first load success, while sessionId is still -2.
                // Later successes in the same session are ignored unless the SDK returned -2.
                if (sessionId == -2) {
                    sessionActive = true;
                    parseVideoMetadata(data);
                    handleConvivaEvent(ConvivaEvent.CONVIVA_SESSION_START, data);
                }
                break;
            case VIDEO_LOAD_FAILURE:
                sessionActive = false;
                // The event name, "VIDEO_LOAD_FAILURE", becomes the error reason.
                data.putString("reason", event.toString());
                handleConvivaEvent(ConvivaEvent.CONVIVA_SESSION_ERROR, data);
                break;
            case NEW_PROGRAM_WILL_START:
                // Closes the open ad and ad break unless the bundle flags an ad.
                endAdsForContent(data);
                break;
            case NEW_PROGRAM_METADATA:
                //Sets metadata from the program
                parseVideoMetadata(data);
                // Parsing replaces the asset data, and the rebuild pushes it to the current
                // session.
                updateContentMetadata();
                break;
            default:

                break;
        }
        return false;
    }

    //Handles player video events and feeds them to Conviva
    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle data) {

        // Playhead events are skipped in the log because they arrive continuously.
        if (event != JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
            AnvtLog.d(TAG, "onVideoEvent " + event + " " + data);
        }
        boolean isAd;
        switch (event) {
            case VIDEO_BITRATE_CHANGED:
                handleConvivaEvent(ConvivaEvent.CONVIVA_BITRATE_UPDATE, data);
                break;
            case VIDEO_PLAYBACK_ERROR:
                // An error before any session first opens one, so the fatal error is reported
                // against a session.
                if (sessionId == -2) {
                    handleConvivaEvent(ConvivaEvent.CONVIVA_SESSION_START, data);
                }
                data.putString("reason", event.toString());
                handleConvivaEvent(ConvivaEvent.CONVIVA_SESSION_ERROR, data);
                break;
            case STREAMINFO_AD_STARTED:
                handleConvivaEvent(ConvivaEvent.CONVIVA_AD_START, data);
                break;
            case STREAMINFO_ADPOD_STARTED:
                adPodBundle = data;
                // A pod starting while another is open closes the earlier break first, so breaks
                // never overlap.
                if (adPodActive) {
                    handleConvivaEvent(ConvivaEvent.CONVIVA_AD_POD_END, data);
                }
                handleConvivaEvent(ConvivaEvent.CONVIVA_AD_POD_START, data);
                break;
            case STREAMINFO_CONTENT_STARTED:
                endAdsForContent(data);
                break;
            case VIDEO_STARTED:
                AnvtLog.d("VIDEO_STARTED", data.toString());
                endAdsForContent(data);
                // The first VIDEO_STARTED after a deferred duration pushes the player's length in
                // a metadata update.
                if (durationPending) {
                    durationPending = false;
                    updateContentMetadata();
                }
                break;
            case VIDEO_PAUSED:
                handleConvivaEvent(ConvivaEvent.CONVIVA_PLAYER_PAUSED, data);
                break;
            case VIDEO_RESUMED:
                // A resume after a seek reports seek end before playing, keeping Conviva's order.
                if (seeking) {
                    seeking = false;
                    handleConvivaEvent(ConvivaEvent.CONVIVA_PLAYER_SEEK_END, data);
                }
                handleConvivaEvent(ConvivaEvent.CONVIVA_PLAYER_PLAYING, data);
                break;
            case VIDEO_BUFFERING_STARTED:
                isAd = data.getBoolean("curIsAd", false);
                // Buffering during an ad goes to the ad analytics object only. Content buffering
                // is reported only when playing and past position 0, so buffering before the first
                // playhead progress is not reported here.
                if (adActive && isAd) {
                    if (adAnalytics != null) {
                        adAnalytics.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.BUFFERING);
                    }
                } else {
                    endAdsForContent(data);
                    if (playerState == PlaybackState.PLAYBACK_STATE_PLAYING && playheadTime > 0.0) {
                        handleConvivaEvent(ConvivaEvent.CONVIVA_BUFFERING_START, data);
                    }
                }
                break;
            case VIDEO_PLAYHEAD:
                boolean sendUpdate = false;
                //convert ms to s
                float playhead = data.getLong("ts", 0) / 1000;
                // True when the new playhead is more than half a second from the stored one.
                sendUpdate = Math.abs(playheadTime - playhead) > 0.5;

                if (seeking) {
                    // Example: a seek lands at 30, so the first playhead stores 30 in both fields.
                    // At 31 the stored playhead becomes 31, still 30 at comparison time. At 32 the
                    // gap of 1 exceeds 0.1, ending the seek.
                    if (seekStartTime == -1) { //First playhead event after the seek started
                        seekStartTime = playhead;
                        playheadTime = playhead;
                    } else if (Math.abs(playheadTime - seekStartTime) > 0.1F) {
                        seeking = false;
                        seekStartTime = -1;
                        handleConvivaEvent(ConvivaEvent.CONVIVA_PLAYER_SEEK_END, data);
                    }
                }
                // A stored playhead of 0 with positive progress marks the start of content
                // playback, also after resetState.
                if (playheadTime == 0 && playhead > 0) {
                    //First playhead progress: content playback has started
                    endAdsForContent(data);
                    playerState = PlaybackState.PLAYBACK_STATE_PLAYING;
                    handleConvivaEvent(ConvivaEvent.CONVIVA_PLAYER_PLAYING, data);
                }
                // Only while playing does the stored playhead follow every event; paused, nothing
                // is stored.
                if (playerState == PlaybackState.PLAYBACK_STATE_PLAYING) {
                    playheadTime = playhead;
                } else if (sendUpdate && (playerState == PlaybackState.PLAYBACK_STATE_STOP || playerState == PlaybackState.PLAYBACK_STATE_BUFFERING)) {
                    //The playhead moved by more than 0.5s while Conviva isn't in a playing state, so report playing
                    playerState = PlaybackState.PLAYBACK_STATE_PLAYING;
                    handleConvivaEvent(ConvivaEvent.CONVIVA_PLAYER_PLAYING, data);
                    // Stored after reporting so the next event's half-second comparison starts
                    // from here.
                    playheadTime = playhead;
                }
                break;
            case VIDEO_PLAYLIST_COMPLETED:
                //Close any ad still open when the playlist completes during an ad
                if (data.getBoolean("curIsAd", false)) {
                    // Clearing the flag lets endAdsForContent close the ad and the ad break left
                    // open at playlist end.
                    data.putBoolean("curIsAd", false);
                    endAdsForContent(data);
                }
                break;
            case VIDEO_ENDED:
                //End the session on VideoEnded unless an ad is still active
                if (!sessionActive) {
                    // Without an active session there is nothing to end.
                    break;
                }
                endAdsForContent(data);
                // endAdsForContent leaves the ad open if the bundle still flags an ad; the session
                // then stays open.
                if (adActive == false) {
                    handleConvivaEvent(ConvivaEvent.CONVIVA_SESSION_END, data);
                    sessionActive = false;
                    resetAdState();
                }
                break;
        }
        return false;
    }

    @Override
    public void update() {
        // Periodic metrics are skipped during an ad break; the head time is cast down to whole
        // seconds, and buffer length is always -1.
        if (videoAnalytics != null) {
            if (playerState != PlaybackState.PLAYBACK_STATE_AD_IN_PROGRESS) {
                videoAnalytics.reportPlaybackMetric("Conviva.playback_buffer_length", -1); /* Buffer length is not known, report -1 */
                videoAnalytics.reportPlaybackMetric("Conviva.playback_head_time", (long) playheadTime);
                videoAnalytics.reportPlaybackMetric("Conviva.playback_frame_rate", 30);
            }
        }
    }

    /**
     * Both the content and ad report helpers send nothing without a session ID; the ad one also
     * needs an active ad.
     */
    private void reportPlaybackState(ConvivaSdkConstants.PlayerState playerState) {
        if (videoAnalytics != null && sessionId != -2)
            videoAnalytics.reportPlaybackMetric("Conviva.playback_state", playerState);
    }

    private void reportBitrate(int bitrate) {
        if (videoAnalytics != null && sessionId != -2)
            videoAnalytics.reportPlaybackMetric("Conviva.playback_bitrate", bitrate);
    }

    private void reportAdBitrate(int bitrate) {
        if (adAnalytics != null && sessionId != -2 && adActive)
            adAnalytics.reportAdMetric("Conviva.playback_bitrate", bitrate);
    }

    @Override
    public void update(String monitorId) {

    }

    @Override
    public void stop() {
        // Unlike VIDEO_ENDED, ends any open ad at once and releases the whole SDK.
        sessionActive = false;
        releaseSession();
    }

    @Override
    public void start() {
        // Foreground is reported only while a session is active.
        if (!sessionActive) {
            return;
        }
        ConvivaAnalytics.reportAppForegrounded();
    }

    @Override
    public void reset() {
        // Background is likewise reported only during an active session.
        if (!sessionActive) return;
        ConvivaAnalytics.reportAppBackgrounded();
    }

    /**
     * Both maps are cleared first, so nothing carries over from an earlier program.
     */
    private void parseVideoMetadata(Bundle data) {
        assetMetadata.clear();
        contextMetadata.clear();
        // Used as the asset name when neither JSON source supplies one.
        String assetName = "videoTitle";
        if (data.getString("videoJson") != null) {
            try {
                JSONObject videoJson = new JSONObject(data.getString("videoJson"));
                AnvtLog.d(TAG, "VideoJSON:" + videoJson);
                // The duration is taken from the video JSON only when it also has def_title.
                if (videoJson.has("def_title")) {
                    assetName = videoJson.getString("def_title");
                    if (videoJson.has("duration")) {
                        assetMetadata.put("duration", videoJson.getString("duration"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Event metadata, when present, overrides the name and sets duration as end minus start:
        // start 1000 and end 4600 give "3600", in whatever unit the fields use.
        if (data.getString("metaDataString") != null) {
            try {
                JSONObject metaDataJson = new JSONObject(data.getString("metaDataString"));
                JSONObject event = metaDataJson.optJSONObject("event");
                if (event != null) {
                    assetName = event.optString("def_title", "videotitle");
                    String start = event.optString("ts_broadcast_start");
                    String end = event.optString("ts_broadcast_end");
                    // A missing field gives "" and parseLong throws, caught below; the asset name
                    // may already have been replaced by then.
                    Long startMills = Long.parseLong(start);
                    Long endMills = Long.parseLong(end);
                    if ((startMills != null) && (endMills != null)) {
                        Long duration = endMills - startMills;
                        assetMetadata.put("duration", String.valueOf(duration));
                    }
                }
            } catch (JSONException | NullPointerException | NumberFormatException e) {
                AnvtLog.e(TAG, "Can't get metadata for Live");
                e.printStackTrace();
            }
        }
        // Mapping entries are added after this, so a configured "assetName" key overrides it.
        assetMetadata.put("assetName", assetName);
        // Context is only resolved when a mapping is configured, so without a mapping
        // buildContextMap sees empty values.
        if (convivaConfig.mapping != null) {
            if (convivaConfig.context != null)
                contextMetadata.putAll(stringResolver.resolveAll(convivaConfig.context));
            assetMetadata.putAll(stringResolver.resolveAll(convivaConfig.mapping));
            AnvtLog.d(TAG, "Conviva prepared derived metadata mapping:" + assetMetadata);
            AnvtLog.d(TAG, "Conviva prepared derived metadata context:" + contextMetadata);
        }
    }

    // Builds the context metadata from the configured context keys and the user data
    private HashMap<String, String> buildContextMap() {
        // Returns an empty map without configured context keys; contextMetadata is never null
        // after the constructor.
        HashMap<String, String> metaDataMap = new HashMap<>();
        if (convivaConfig.context == null || contextMetadata == null)
            return metaDataMap;
        Iterator<String> contexKeys = convivaConfig.context.keys();
        while (contexKeys.hasNext()) {
            String key = contexKeys.next();
            // Each configured key is looked up in the already-resolved values and resolved once
            // more.
            metaDataMap.put(key, stringResolver.resolve(contextMetadata.get(key)));
        }
        // User-data keys are added after the context keys and replace any with the same name.
        if (this.userData != null) {
            Iterator<String> userDatakeys = this.userData.keys();
            while (userDatakeys.hasNext()) {
                String key = userDatakeys.next();
                metaDataMap.put(key, stringResolver.resolve(userData.optString(key)));
            }
        }
        return metaDataMap;
    }

    //Conviva Events
    public void handleConvivaEvent(ConvivaEvent convivaEvent, Bundle data) {
        switch (convivaEvent) {
            case CONVIVA_SESSION_START:
                // Order matters: the session is built first, then the callback and player info are
                // set on it, then buffering is reported.
                createVideoSession();
                configureVideoAnalytics();
                reportPlaybackState(ConvivaSdkConstants.PlayerState.BUFFERING);
                // A bitrate seen before the session started is replayed to whichever side is
                // active.
                if (bitrate > 0) {
                    if (!adActive) {
                        reportBitrate(bitrate);
                    } else {
                        reportAdBitrate(bitrate);
                    }
                }
                // A session opening mid-ad replays the saved pod start; otherwise content starts
                // stopped until playing is reported.
                if (adActive) {
                    handleConvivaEvent(ConvivaEvent.CONVIVA_AD_POD_START, adPodBundle);
                } else {
                    playerState = PlaybackState.PLAYBACK_STATE_STOP;
                }
                break;
            case CONVIVA_BITRATE_UPDATE:
                // Bits per second become kbps: 2500000 gives 2500; values below 1000 give 0 and
                // are not reported.
                bitrate = data.getInt("bitrate", 0) / 1000;
                if (bitrate > 0) {
                    if (playerState == PlaybackState.PLAYBACK_STATE_AD_IN_PROGRESS) {
                        reportAdBitrate(bitrate);
                    } else {
                        reportBitrate(bitrate);
                    }
                }
                break;
            case CONVIVA_SESSION_END:
                releaseSession();
                break;
            case CONVIVA_SESSION_ERROR:
                String reason;
                // A missing reason falls back to "VIDEO_ERROR".
                if (data.getString("reason") != null)
                    reason = data.getString("reason");
                else
                    reason = "VIDEO_ERROR";
                // An open ad fails and its analytics object is released; clearing adActive here
                // lets the content error below be reported.
                if (adActive && adAnalytics != null) {
                    adActive = false;
                    adAnalytics.reportAdFailed(reason);
                    adAnalytics.release();
                    adAnalytics = null;
                }
                if (adPodActive) {
                    handleConvivaEvent(ConvivaEvent.CONVIVA_AD_POD_END, data);
                }
                if (videoAnalytics != null) {
                    // The content error is skipped only when adActive is still true, which
                    // requires that no ad analytics object existed.
                    if (!adActive)
                        videoAnalytics.reportPlaybackError(reason, ConvivaSdkConstants.ErrorSeverity.FATAL);
                }
                break;
            case CONVIVA_PLAYER_PAUSED:
                reportPlaybackState(ConvivaSdkConstants.PlayerState.PAUSED);
                playerState = PlaybackState.PLAYBACK_STATE_PAUSED;
                break;
            case CONVIVA_PLAYER_PLAYING:
                reportPlaybackState(ConvivaSdkConstants.PlayerState.PLAYING);
                playerState = PlaybackState.PLAYBACK_STATE_PLAYING;
                if (bitrate > 0) {
                    reportBitrate(bitrate);
                }
                break;
            case CONVIVA_PLAYER_SEEK_START:
                // The seek position is cut to whole units; a missing position reports 0.
                int seekTarget = (int) data.getDouble("seekPos", 0);
                if (videoAnalytics != null && sessionId != -2)
                    videoAnalytics.reportPlaybackMetric("Conviva.playback_seek_started", seekTarget);
                break;
            case CONVIVA_PLAYER_SEEK_END:
                if (videoAnalytics != null && sessionId != -2)
                    videoAnalytics.reportPlaybackMetric("Conviva.playback_seek_ended");
                break;
            case CONVIVA_AD_LOAD:
                if (adAnalytics == null)
                    adAnalytics = ConvivaAnalytics.buildAdAnalytics(context, videoAnalytics);
                HashMap<String, Object> adLoadMetaData = buildAdMetadata(data);
                adAnalytics.reportAdLoaded(adLoadMetaData);
                break;
            case CONVIVA_AD_POD_START:
                adPodActive = true;
                playerState = PlaybackState.PLAYBACK_STATE_AD_IN_PROGRESS;
                String podType = data.getString("type");
                String adStitcherType = data.getString("adStitcherType", "");
                ConvivaSdkConstants.AdPlayer adPlayer = ConvivaSdkConstants.AdPlayer.CONTENT;
                ConvivaSdkConstants.AdType adType = ConvivaSdkConstants.AdType.CLIENT_SIDE;
                // Only an "ima" stitcher is reported as a separate ad player with server-side ads;
                // anything else is the content player with client-side ads.
                if (adStitcherType.toLowerCase().equalsIgnoreCase("ima")) {
                    adPlayer = ConvivaSdkConstants.AdPlayer.SEPARATE;
                    adType = ConvivaSdkConstants.AdType.SERVER_SIDE;
                }
                // Stored so every ad in this pod starts from the same base metadata.
                adPodMetadata = buildAdPodMetadata(data, podType);
                if (videoAnalytics != null && sessionId != -2) {
                    videoAnalytics.reportAdBreakStarted(adPlayer, adType);
                }
                break;
            case CONVIVA_AD_START:
                // Starting an ad while another is open ends the earlier one first.
                if (adActive)
                    releaseAd();
                adActive = true;
                adAnalytics = ConvivaAnalytics.buildAdAnalytics(context, videoAnalytics);
                HashMap<String, Object> adMetaData = buildAdMetadata(data);
                if (adAnalytics != null) {
                    adAnalytics.setAdInfo(adMetaData);
                    adAnalytics.reportAdStarted();
                    adAnalytics.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.PLAYING);
                }
                break;
            case CONVIVA_AD_END:
                releaseAd();
                break;
            case CONVIVA_AD_POD_END:
                adPodActive = false;
                // Stop state means the next playhead move of over half a second reports playing
                // again.
                playerState = PlaybackState.PLAYBACK_STATE_STOP;
                if (videoAnalytics != null && sessionId != -2)
                    videoAnalytics.reportAdBreakEnded();
                break;
            case CONVIVA_BUFFERING_START:
                reportPlaybackState(ConvivaSdkConstants.PlayerState.BUFFERING);
                playerState = PlaybackState.PLAYBACK_STATE_BUFFERING;
                break;
        }
    }

    /**
     * Acts only when the bundle is not flagged as an ad, closing the ad before its ad break.
     */
    private synchronized void endAdsForContent(Bundle data) {
        AnvtLog.d(TAG, "curIsAd" + data.getBoolean("curIsAd"));
        if (!data.getBoolean("curIsAd", false)) {
            if (adActive) {
                handleConvivaEvent(ConvivaEvent.CONVIVA_AD_END, data);
            }
            if (adPodActive) {
                handleConvivaEvent(ConvivaEvent.CONVIVA_AD_POD_END, data);
            }
        }
    }

    /**
     * Reports end and stopped state before release, then drops the object so later checks see no
     * ad.
     */
    private synchronized void releaseAd() {
        adActive = false;
        if (adAnalytics != null) {
            adAnalytics.reportAdEnded();
            adAnalytics.reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.STOPPED);
            adAnalytics.release();
            adAnalytics = null;
        }
    }

    private HashMap<String, Object> buildAdPodMetadata(Bundle data, String adPodType) {
        Log.d(TAG, "AdPodBundled" + data);
        String adPodPosition;
        HashMap<String, Object> adPodMetadata = new HashMap<>();

        boolean isLive = JalvilixConfig.getInstance().conviva.isLive;
        // "midroll" maps to Mid-roll and "postroll" to Post-roll, ignoring case; any other or null
        // type counts as Pre-roll.
        if (adPodType != null) {
            if (adPodType.equalsIgnoreCase("midroll")) {
                adPodPosition = "Mid-roll";
            } else if (adPodType.equalsIgnoreCase("postroll")) {
                adPodPosition = "Post-roll";
            } else {
                adPodPosition = "Pre-roll";
            }
        } else {
            adPodPosition = "Pre-roll";
        }
        podIndex += 1;
        // The duration is cut to whole units, and a missing or zero duration is sent as 1.
        int duration = (int) data.getDouble("duration", 0);
        if (duration == 0) {
            duration += 1;
        }
        String adStitcherType = data.getString("adStitcherType", "NA");

        adPodMetadata.put("Conviva.assetName", "NA");
        adPodMetadata.put("Conviva.duration", duration);
        adPodMetadata.put("Conviva.podIndex", podIndex);
        adPodMetadata.put("Conviva.podPosition", adPodPosition);
        adPodMetadata.put("Conviva.isLive", isLive);
        // These come from assetMetadata keys that only the configured mapping can supply.
        adPodMetadata.put("Conviva.viewerId", stringResolver.resolve(assetMetadata.get("viewerId")));
        adPodMetadata.put("Conviva.playerName", stringResolver.resolve(assetMetadata.get("applicationName")));
        adPodMetadata.put("Conviva.framework", JalvilixSDK.getPlayerName());
        adPodMetadata.put("Conviva.frameworkVersion", JalvilixSDK.getSDKVersion());
        adPodMetadata.put("c3.ad.adStitcher", adStitcherType);

        return adPodMetadata;
    }

    private HashMap<String, Object> buildAdMetadata(Bundle data) {

        // Copies the pod base so per-ad values never alter the pod's map.
        HashMap<String, Object> adMetadata = new HashMap<>(adPodMetadata);
        String adId = getAdId(data);
        String adTitle = getAdTitle(data);
        // Current epoch milliseconds stand in as the ad's stream URL.
        String adMediaId = String.valueOf(new Timestamp(System.currentTimeMillis()).getTime());

        adMetadata.put("Conviva.assetName", adTitle);
        adMetadata.put("Conviva.streamUrl", adMediaId);
        // curIsVod defaults to true, so a missing flag reports the ad as not live.
        adMetadata.put("Conviva.isLive", !data.getBoolean("curIsVod", true));
        // The raw bundle value is passed through unchanged, in whatever type it has.
        adMetadata.put("Conviva.duration", data.get("duration"));
        adMetadata.put("Conviva.encodedFrameRate", 30);
        adMetadata.put("c3.ad.id", adId);
        adMetadata.put("c3.ad.system", "NA");
        // True only when the resolved pod type is exactly "Slate".
        adMetadata.put("c3.ad.isSlate", Objects.equals(stringResolver.resolve("{{AD_POD_TYPE}}"), "Slate"));
        adMetadata.put("c3.ad.mediaFileApiFramework", "NA");
        adMetadata.put("c3.ad.unitName", "NA");
        adMetadata.put("c3.ad.sequence", data.get("seq"));
        adMetadata.put("c3.ad.creativeId", "NA");
        adMetadata.put("c3.ad.creativeName", "NA");
        adMetadata.put("c3.ad.breakId", "NA");
        adMetadata.put("c3.ad.category", "NA");
        adMetadata.put("c3.ad.classification", "NA");
        adMetadata.put("c3.ad.advertiser", "NA");
        adMetadata.put("c3.ad.advertiserCategory", "NA");
        adMetadata.put("c3.ad.advertiserId", "NA");
        adMetadata.put("c3.ad.campaignName", "NA");
        adMetadata.put("c3.ad.dayPart", "NA");
        adMetadata.put("c3.ad.adManagerName", "AKTA");
        adMetadata.put("c3.ad.adManagerVersion", "NA");
        adMetadata.put("c3.ad.sessionStartEvent", "NA");
        adMetadata.put("c3.ad.firstAdSystem", "NA");
        adMetadata.put("c3.ad.firstAdId", "NA");
        adMetadata.put("c3.ad.firstCreativeId", "NA");

        return adMetadata;
    }

    /**
     * Keys are checked in the order adid, adId, adID; the first present key wins even if its value
     * is null.
     */
    private String getAdId(Bundle data) {
        if (data.containsKey("adid")) {
            return data.getString("adid");
        } else if (data.containsKey("adId")) {
            return data.getString("adId");
        } else if (data.containsKey("adID")) {
            return data.getString("adID");
        } else {
            return "NA";
        }
    }

    /**
     * Without a title the ad ID serves as the asset name, and "NA" when that is missing too.
     */
    private String getAdTitle(Bundle data) {
        if (data.containsKey("adTitle")) {
            return data.getString("adTitle", "NA");
        } else {
            return getAdId(data);
        }
    }

    /**
     * Releases the ad, then the video session, then the SDK; sdkReleased makes the next session
     * re-initialise, and resetState clears per-session data.
     */
    private void releaseSession() {
        if (adAnalytics != null) {
            adAnalytics.reportAdEnded();
            adAnalytics.release();
            adAnalytics = null;
        }
        if (videoAnalytics != null) {
            videoAnalytics.reportPlaybackEnded();
            videoAnalytics.release();
            videoAnalytics = null;
        }
        sessionId = -2;
        ConvivaAnalytics.release();
        sdkReleased = true;
        resetState();
    }

    /**
     * Log level is fixed at DEBUG; the gateway URL and customer key come from the config.
     */
    private void initSdk() {
        Map<String, Object> systemSettings = new HashMap<>();
        systemSettings.put("gatewayUrl", convivaConfig.gatewayUrl);
        systemSettings.put("logLevel", ConvivaSdkConstants.LogLevel.DEBUG);
        ConvivaAnalytics.init(context, convivaConfig.customerKey, systemSettings);
    }

    private void reinitSdkIfReleased() {
        if (!sdkReleased) return;
        initSdk();
        sdkReleased = false;
    }

    @Override
    public boolean handleEvent(PlayerEvent playerEvent, Bundle payload){
        String userMetadata;
        switch (playerEvent) {
            case EVENT_USER_DATA:
                // The payload's "conviva" object replaces userData; a payload without one sets it
                // to null, and invalid JSON keeps the old value.
                userMetadata = payload.getString("userData");
                if (userMetadata != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(userMetadata);
                        this.userData = jsonObject.optJSONObject("conviva");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case EVENT_SEEK_STARTED:
                // Set before reporting, so playhead and resume events can detect the seek's end.
                seeking = true;
                handleConvivaEvent(ConvivaEvent.CONVIVA_PLAYER_SEEK_START, payload);
                break;
            case EVENT_AD_COMPLETE:
                // Ad and pod ends are reported only while one is open, so repeats are ignored.
                if (adActive) {
                    handleConvivaEvent(ConvivaEvent.CONVIVA_AD_END, payload);
                }
                break;
            case EVENT_AD_POD_END:
                if (adPodActive) {
                    handleConvivaEvent(ConvivaEvent.CONVIVA_AD_POD_END, payload);
                }
                break;
            case EVENT_JALVILIX_STREAM_METADATA_CHANGED:
                if (payload != null) {
                    // The stream metadata change stores the CDN provider and rebuilds metadata
                    // only when one was given.
                    defaultResource = payload.getString("jalvilixCDNProvider");
                    if (defaultResource != null) {
                        updateContentMetadata();
                        break;
                    }
                }
        }
        // Every event is also passed to the superclass, and its result is returned.
        return super.handleEvent(playerEvent, payload);
    }
}
