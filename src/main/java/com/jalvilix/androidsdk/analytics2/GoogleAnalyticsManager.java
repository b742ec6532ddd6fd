/*
 * Turns player data and video events into Google Analytics event hits, and holds hits back until
 * custom dimensions are set on the shared tracker. A VIDEO_LOAD_SUCCESS data event resets
 * per-video state and reads the title and VOD flag from the video JSON. For VOD it resolves and
 * applies dimensions at once. Live videos wait for NEW_PROGRAM_METADATA, or for the metadata
 * lookup timeout checked on each playhead tick. Until then sendEvent queues builders in
 * pendingEvents, and flushPendingEvents later sends them with the current title as label. Playhead
 * ticks also count seconds viewed and fire the 10-second and quarter checkpoints for VOD.
 */
package com.jalvilix.androidsdk.analytics2;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAnalyticsManager extends AnalyticsManager2 {

    private static final String TAG = "GoogleAnalyticsManager";
    /**
     * Static, so each new instance replaces the tracker that the methods of every instance then
     * use; it is set in the constructor from the configured tracker id.
     */
    private static Tracker tracker;

    /**
     * Holds dimension keys and values that are applied to the tracker as &cd<key> fields; its map
     * stays null until it is first loaded from config.
     */
    private CustomDimensionHolder customDimensions = new CustomDimensionHolder();
    /**
     * Builders created while dimensionsSent was false, held until dimensions are applied; their
     * label is overwritten with the title when they are flushed.
     */
    private List<EventBuilder> pendingEvents = new ArrayList<>();
    /**
     * Each checkpoint flag lets its checkpoint fire at most once per loaded video; resetState
     * clears them all.
     */
    private boolean checkpoint10Sent = false;
    private boolean checkpoint25Sent = false;
    private boolean checkpoint50Sent = false;
    private boolean checkpoint75Sent = false;
    /**
     * True unless the loaded video's video_type is "2"; only VOD gets dimensions at load and
     * percentage checkpoints.
     */
    private boolean vod = false;
    /**
     * Suppresses a repeated video:start and gates ad hits; pause and end clear it and resume sets
     * it again.
     */
    private boolean started = false;
    private boolean inAdBreak = false;
    /**
     * Label for every hit; resetState does not touch it, so it carries over until a new def_title
     * is read.
     */
    private String title = "videoTitle";
    /**
     * Whole-second playhead position that the next one-second step is measured from.
     */
    private long lastPositionSec = 0;
    /**
     * Seconds watched, counted only in exact one-second steps; every hit carries it as a custom
     * dimension.
     */
    private long secondsViewed = 0;
    /**
     * While false, sendEvent queues hits instead of sending them.
     */
    private boolean dimensionsSent = false;
    /**
     * Time of the last video load, used to time out the wait for live program metadata.
     */
    private long loadTimeMillis;
    /**
     * The googleanalytics object from the last user data event; its entries are merged in whenever
     * dimensions are resolved from config.
     */
    private JSONObject userData;
    private final ExperienceDataResolver helper;

    /**
     * Reads the tracker id from JalvilixConfig, which must already hold the Google Analytics
     * settings; metric and dimension keys are also read from it later.
     */
    public GoogleAnalyticsManager(Context appCtx) {
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(appCtx);
        tracker = analytics.newTracker(JalvilixConfig.getInstance().googleAnalytics.getParam(JalvilixConfig.GoogleAnalyticsParam.tracker_id.toString()));
        helper = ExperienceDataResolver.getInstance();
    }

    /**
     * Runs on each successful video load so that checkpoints, the view counter, and the start and
     * ad flags begin fresh; vod and title are left as they are.
     */
    private void resetState(){
        checkpoint10Sent = false;
        checkpoint25Sent = false;
        checkpoint50Sent = false;
        checkpoint75Sent = false;
        started = false;
        inAdBreak = false;
        secondsViewed = 0;
        lastPositionSec = 0;
        dimensionsSent = false;

        clearCustomDimensions();
    }

    /**
     * Unsets every &cd field currently held, so dimensions from the previous video or program do
     * not stay on later hits; the map itself is kept.
     */
    private void clearCustomDimensions(){
        if (customDimensions.dimensions != null){
            for(final String key : customDimensions.dimensions.keySet()){
                tracker.set("&cd"+key, null);
            }
        }
    }

    /**
     * Sends queued hits in arrival order, with the label replaced by the current title. For live
     * video this is the program title that was just parsed.
     */
    private void flushPendingEvents(){
        if (!pendingEvents.isEmpty()) {
            for (EventBuilder event : pendingEvents) {
                event.setLabel(title);
                tracker.send(event.build());
            }
            pendingEvents.clear();
            AnvtLog.d(TAG, "GA: release event builds");
        }
    }

    /**
     * Writes each held dimension to the tracker, where it applies to all hits sent afterward,
     * including flushed ones.
     */
    private void setCustomDimensions(){
        if (customDimensions.dimensions != null){
            for(String key :customDimensions.dimensions.keySet()){
                tracker.set("&cd"+ key, customDimensions.dimensions.get(key));
            }
        }

    }

    @Override
    public boolean onDataEvent(DataEvent event, String ptitle, Bundle data) {
        if (event == DataEvent.VIDEO_LOAD_SUCCESS) {
            // A load without videoJson is ignored entirely, leaving the previous video's state in
            // place.
            if (data.getString("videoJson") == null){
                return false;
            }
            // The reset comes before parsing, so malformed JSON still starts from fresh state,
            // although vod and title then keep their previous values.
            resetState();

            try {
                final JSONObject videoJson = new JSONObject(data.getString("videoJson"));

                final String videoType = videoJson.optString("video_type");
                if (videoJson.has("def_title")) {
                    title = videoJson.getString("def_title");
                }

                // A missing video_type also counts as VOD, since only "2" selects live.
                vod = !videoType.equalsIgnoreCase("2");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Live videos leave dimensionsSent false here, so the load hit below and later hits
            // are queued until program metadata arrives or the timeout passes.
            if (vod){
                customDimensions.loadFromConfig();
                setCustomDimensions();
                AnvtLog.d(TAG, "GA: trackCustomDimension for VOD!");
                dimensionsSent = true;
            }

            // send video load
            sendEvent("video",
                    "video: player load",
                    title,
                    JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoPlayerLoad, 30),
                    1,
                    dimensionsSent
            );
            // Stamped after the load hit; VIDEO_PLAYHEAD measures the metadata timeout from here.
            loadTimeMillis = System.currentTimeMillis();
        } else if (event == DataEvent.NEW_PROGRAM_METADATA) {
            // Clears the previous program's dimensions first, because keys that are missing from
            // the new set would otherwise stay on the tracker.
            if (dimensionsSent) {
                clearCustomDimensions();
            }
            final String eventJson = data.getString("metaDataString");
            // Runs before the flush so that queued hits carry the program's title.
            parseLiveMetadata(eventJson);

            // send track metrics
            dimensionsSent = true;
            customDimensions.loadFromConfig();
            setCustomDimensions();
            AnvtLog.d(TAG, "GA: trackCustomDimension for Live!");
            flushPendingEvents();
        }
        return false;
    }

    @Override
    public boolean onVideoEvent(VideoEvent event, Bundle data) {
        if (event == VideoEvent.VIDEO_STARTED) {
            // A repeated start while playing goes to the base class instead of sending another
            // start hit.
            if (started) {
                return super.onVideoEvent(event, data);
            }

            // send video start
            sendEvent("video",
                    "video:start",
                    title,
                    JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoStart, 31),
                    1,
                    dimensionsSent
            );
            started = true;
        } else if (event == VideoEvent.STREAMINFO_CONTENT_STARTED) {

            // send ad complete if we just played one
            if (inAdBreak && started){
                // Content after an ad break closes the break with an ad complete hit, but only
                // when playback had started; otherwise inAdBreak stays set.
                inAdBreak = false;
                // send ad complete
                sendEvent("video",
                        "video: ad complete",
                        title,
                        JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoAdComplete, 41),
                        1,
                        dimensionsSent
                );
            }

            // send content start
            sendEvent("video",
                    "video: content start",
                    title,
                    JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoContentPlay, 32),
                    1,
                    dimensionsSent
            );
        } else if (event == VideoEvent.STREAMINFO_AD_STARTED) {
            // Ad hits fire only while started; a second ad start with no content in between first
            // closes the earlier ad.
            if (started) {
                if(inAdBreak){
                    sendEvent("video",
                            "video: ad complete",
                            title,
                            JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoAdComplete, 41),
                            1,
                            dimensionsSent
                    );
                }

                // send ad start
                sendEvent("video",
                        "video: ad start",
                        title,
                        JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoAdStart, 40),
                        1,
                        dimensionsSent
                );
            }
            // Set whether or not start was seen; while it is true, playhead ticks neither count
            // seconds nor fire checkpoints.
            inAdBreak = true;
        } else if (event == VideoEvent.VIDEO_PAUSED) {
            // send pause
            sendEvent("video",
                    "video: pause",
                    title,
                    JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoPause, 34),
                    1,
                    dimensionsSent
            );
            // Clearing started withholds ad hits until a resume or a new start.
            started = false;
        } else if (event == VideoEvent.VIDEO_RESUMED) {
            started = true;
        } else if(event == VideoEvent.VIDEO_ENDED){
            started = false;
            // An end flagged as stopped sends no complete hit.
            final boolean stopped = data.getBoolean("isStopped", false);
            if (!stopped){
                // send video complete
                sendEvent("video",
                        "video: complete",
                        title,
                        JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoComplete, 33),
                        1,
                        dimensionsSent
                );
            }
        } else if (event == VideoEvent.VIDEO_PLAYHEAD) {
            // Fallback for when program metadata never arrives: once metadataLookupTimeout has
            // passed since load, measured in milliseconds, config dimensions are applied and the
            // queue is released.
            if (!dimensionsSent && (System.currentTimeMillis() - loadTimeMillis) > JalvilixConfig.getInstance().video.metadataLookupTimeout){
                dimensionsSent = true;
                if(customDimensions.dimensions != null) {
                    // Emptied first, so that when no dimension context is configured, nothing
                    // stale is reapplied.
                    customDimensions.dimensions.clear();
                }
                customDimensions.loadFromConfig();
                setCustomDimensions();
                flushPendingEvents();
            }
            // extract data
            long position;
            if (data.containsKey("ts")){
                // Integer division gives whole seconds, e.g. 10999 becomes 10; a tick without ts
                // reads as 0.
                position = data.getLong("ts") / 1000;
            } else {
                position = 0;
            }

            if (!inAdBreak) {
                // Only a step of exactly one second counts as viewing. E.g. with last position 41,
                // a tick at 42 adds a second, while 45 or 30 counts as a seek that only moves the
                // reference; a repeated 42 changes nothing.
                final long diff = position - lastPositionSec;
                if (diff == 1) {
                    lastPositionSec++;
                    secondsViewed++;
                } else if (diff < 0 || diff > 1) {
                    // user seeked
                    lastPositionSec = position;
                }
            }

            if (vod && !inAdBreak) {
                // Quarter length in whole seconds, e.g. a duration of 130000 gives 130 / 4 = 32,
                // so checkpoints fall at 32, 64 and 96. The playhead must land exactly on these
                // seconds, and the else-if chain fires at most one checkpoint per tick. A missing
                // duration reads as 0, which puts every quarter point at second 0.
                long quarter = data.getLong("duration") / 1000 / 4;

                if (!checkpoint10Sent && position == 10) {
                    // send 10 second checkpoint
                    checkpoint10Sent = true;

                    sendEvent("video",
                            "video: 10sec content viewed",
                            title,
                            JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoView10SecondsCheckPoint, 35),
                            1,
                            dimensionsSent
                    );
                } else if (!checkpoint25Sent && position == quarter) {
                    // send 25 checkpoint
                    checkpoint25Sent = true;

                    sendEvent("video",
                            "video: 25% viewed",
                            title,
                            JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoView25CheckPoint, 36),
                            1,
                            dimensionsSent
                    );
                } else if (!checkpoint50Sent && position == 2 * quarter) {
                    // send 50 checkpoint
                    checkpoint50Sent = true;

                    sendEvent("video",
                            "video: 50% viewed",
                            title,
                            JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoView50CheckPoint, 37),
                            1,
                            dimensionsSent
                    );
                } else if (!checkpoint75Sent && position == 3 * quarter) {
                    // send 75 checkpoint
                    checkpoint75Sent = true;

                    sendEvent("video",
                            "video: 75% viewed",
                            title,
                            JalvilixConfig.getInstance().googleAnalytics.getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields.videoView75CheckPoint, 38),
                            1,
                            dimensionsSent
                    );
                }
            }
        }
        return false;
    }

    /**
     * Every hit carries secondsViewed as a custom dimension, plus metricValue on custom metric
     * index. When sendNow is false, the builder is queued, and its label is replaced when it is
     * flushed.
     */
    private void sendEvent(String category, String action, String label, int index, int metricValue, boolean sendNow){
        final EventBuilder builder = new EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(JalvilixConfig.getInstance().googleAnalytics.getCustomDimensionKey(JalvilixConfig.GoogleAnalyticsCustomDimensionFields.videoSecondsViewed, 37), String.valueOf(secondsViewed))
                .setCustomMetric(index, metricValue);
        if (sendNow){
            tracker.send(builder.build());
            AnvtLog.d(TAG, "GA: "+action+" is firing");
        } else {
            pendingEvents.add(builder);
            AnvtLog.d(TAG, "GA: adding "+action+" to the queue");
        }
    }

    private void parseLiveMetadata(String json){
        try {
            final JSONObject eventJson = new JSONObject(json);
            // The title comes from the nested event object. A missing def_title gives
            // "videotitle"; a missing event object leaves the title unchanged, and so does a parse
            // failure.
            final JSONObject videoJson = eventJson.optJSONObject("event");
            if (videoJson != null) {
                title = videoJson.optString("def_title", "videotitle");
            }
        } catch (JSONException | NullPointerException e) {
            AnvtLog.e(TAG, "Can't get metadata for Live");
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleEvent(PlayerEvent event, Bundle bundle) {
        // Only stores the object, which takes effect the next time dimensions are loaded from
        // config; a missing googleanalytics key sets userData to null.
        if (event == PlayerEvent.EVENT_USER_DATA){
            final String userDataString = bundle.getString("userData");
            if (userDataString != null) {
                try {
                    final JSONObject userDataJson = new JSONObject(userDataString);
                    userData = userDataJson.optJSONObject("googleanalytics");
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Inner class, so it reads the manager's userData and helper.
     */
    private class CustomDimensionHolder {

        private Map<String, String> dimensions;

        /**
         * User data entries are put after the resolved ones, so a user key overrides a config key
         * with the same name.
         */
        private void populateFromUserData(){
            if (dimensions == null){
                dimensions = new HashMap<>();
            }
            if (userData != null){
                final Iterator<String> keys = userData.keys();
                String currentKey;
                while(keys.hasNext()){
                    currentKey = keys.next();
                    dimensions.put(currentKey, userData.optString(currentKey));
                }
            }
        }

        private void loadFromConfig(){
            if (JalvilixConfig.getInstance().googleAnalytics.mVideoCustomDimensionContext != null) {
                // Replaces the map with a fresh resolution; without a configured context, the old
                // map is kept as it was.
                dimensions = helper.resolve(JalvilixConfig.getInstance().googleAnalytics.mVideoCustomDimensionContext);
                populateFromUserData();
            }
        }
    }
}
