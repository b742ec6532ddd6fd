/*
 * Forwards player data events, player events and video events to the shared CloudAnalytics
 * instance as tracking calls. The manager keeps a few Boolean flags across calls so that playback
 * start, SDK ready and ad end are each reported once. It also drops the first buffering notice
 * after playback or an ad completes, and keeps playhead updates out of ads. mediaParams is filled
 * on VIDEO_LOAD_SUCCESS and sent again when content starts. VIDEO_ENDED schedules finishSession on
 * the Handler 500 ms later; that call ends the session and skips the content-ended call if a
 * playlist completion was already seen. Code that reads or writes started, adActive and
 * playlistCompleted together with tracking calls runs under a lock on this object.
 */
package com.jalvilix.androidsdk.tracking.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;
import com.jalvilix.androidsdk.tracking.cloud.api.CloudAnalytics;
import com.jalvilix.androidsdk.analytics.tracking.cloud.api.core.CloudSession;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudVideoAnalyticsManager extends AnalyticsManager2 {
    private static final String TAG = "CVAManager";
    private CloudAnalytics analytics;
    private CloudSession session;
    private HashMap<String, Object> mediaParams;
    private HashMap<String, Object> liveParams;
    private HashMap<String, Object> adParams;
    /**
     * All five flags are set to false in the constructor, so unboxing them later cannot meet null.
     */
    private Boolean started, sdkReady, bufferingSeen, adActive, playlistCompleted;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * this manager, and that thread must have one.
     */
    private Handler handler;
    private boolean isVod = false;

    private final Runnable finishRunnable = new Runnable() {
        public void run () {
            finishSession();
        }
    };

    /**
     * Removing callbacks first drops any copy that is still queued, so two VIDEO_ENDED events
     * within 500 ms end the session only once.
     */
    private void finishSession () {
        handler.removeCallbacks(finishRunnable);
        synchronized (this) {
            if (!playlistCompleted) {
                analytics.trackContentEnded();
            }
            analytics.endSession();
        }
    }

    public CloudVideoAnalyticsManager(Context context) {

        String id = JalvilixConfig
                .getInstance()
                .cloudVideoAnalytics
                .getParam(JalvilixConfig.ClouldVideoAnalyticsParam.trackerId.toString());
        String configUrl = JalvilixConfig
                .getInstance()
                .cloudVideoAnalytics
                .getParam(JalvilixConfig.ClouldVideoAnalyticsParam.configUrl.toString());
        // Boolean.valueOf gives true only for a case-insensitive "true"; a missing or other value
        // disables geo tracking and can never be null.
        Boolean geoTracking = Boolean.valueOf(JalvilixConfig
                .getInstance()
                .cloudVideoAnalytics
                .getParam(JalvilixConfig.ClouldVideoAnalyticsParam.enableGeoLocation.toString()));

        session = CloudSession.getInstance();
        session.setLogLevel(0);
        session.geoLocationEnabled = geoTracking;
        // init returns a singleton, so trackerId and configUrl only take effect for the first
        // manager created in the process.
        analytics = CloudAnalytics.init(context, id, configUrl, null);

        if (geoTracking) {
            String lat = JalvilixConfig
                    .getInstance()
                    .userInfo
                    .getUserInfo(JalvilixConfig.UserInfo.latitude);
            String lon = JalvilixConfig
                    .getInstance()
                    .userInfo
                    .getUserInfo(JalvilixConfig.UserInfo.longitude);
            // The location is sent only when both coordinates are present.
            if (lat != null && lon != null) {
                analytics.setLocation(lat, lon);
            }
        }
        mediaParams = new HashMap<>();
        adParams = new HashMap<>();
        liveParams = new HashMap<>();
        started = false;
        sdkReady = false;
        bufferingSeen = false;
        adActive = false;
        playlistCompleted = false;
        handler = new Handler();
        Log.v(TAG, "GoogleCloudMediaAnalytics initialized. Version:" + analytics.getVersion());

    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String videoID, Bundle params) {
        if (event == JalvilixGlobals.DataEvent.SDK_READY) {
            // Reports SDK readiness at most once for each manager, however often SDK_READY
            // arrives.
            if (!sdkReady) {
                analytics.trackSdkReady();
                sdkReady = true;
            }
        } else if (event == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            JSONObject jsonObject = null;
            String adJson = params.getString("videoJson");
            if (adJson == null) {
                return false;
            }
            try {
                jsonObject = new JSONObject(params.getString("videoJson"));
                // video_type "2" marks a live stream; any other value, or a missing key (optString
                // returns ""), is treated as VOD.
                isVod = !jsonObject.optString("video_type").equalsIgnoreCase("2");
                String media_id = jsonObject.optString("upload_id");
                mediaParams.put("media_id", media_id);
                String xurl = jsonObject.optString("xurl");
                // A non-empty xurl replaces upload_id as media_id.
                if (xurl != null && xurl.length() > 0) {
                    mediaParams.put("media_id", xurl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing fails, isVod keeps the previous video's value, the old mediaParams
            // entries stay, and the load is still tracked.
            if (isVod) {
                mediaParams.put("stream_type", "vod");
            } else {
                mediaParams.put("stream_type", "linear");
            }
            analytics.trackMediaLoaded(mediaParams);
        } else if (event == JalvilixGlobals.DataEvent.VIDEO_LOAD_STARTED) {
            analytics.trackLoadStarted();
        } else if (event == JalvilixGlobals.DataEvent.VIDEO_LOAD_FAILURE) {
            analytics.trackError();
        } else if (event == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            JSONObject jsonObject = null;
            JSONObject jsonEvent = null;
            String metaDataString = "";
            String eventId = "";
            String channelId = "";
            String upid = "";
            String eventType = "";
            try {
                metaDataString = params.getString("metaDataString");
                jsonObject = new JSONObject(metaDataString);
                // A missing eventid, or a missing def_callsign when an event object is present,
                // throws, and no live metadata is sent.
                eventId = jsonObject.getString("eventid");
                jsonEvent = jsonObject.optJSONObject("event");
                channelId = "";
                if (jsonEvent != null) {
                    channelId = jsonEvent.getString("def_callsign");
                }
                // missing upid falls back to a beacon event keyed by the event id
                upid = jsonObject.optString("upid", null);
                // With upid "A1" the call sends event_type upid and event_id A1; without upid it
                // sends beacon and the eventid value.
                eventType = (upid == null) ? "beacon" : "upid";
                liveParams.put("event_type", eventType);
                eventId = (upid != null) ? upid : eventId;
                liveParams.put("event_id", eventId);
                liveParams.put("channel_id", channelId);
                analytics.trackLiveMetadata(liveParams);
            } catch (JSONException | NullPointerException e) {
                AnvtLog.e(TAG, "Can't get metadata for Live");
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean handleEvent(AnalyticsConstants.PlayerEvent event, Bundle params) {
        if (event == AnalyticsConstants.PlayerEvent.EVENT_SEEK_STARTED) {
            analytics.trackSeekStarted();
        } else if (event == AnalyticsConstants.PlayerEvent.EVENT_AD_25_PERCENT) {
            analytics.trackAdFirstQuartile();
        } else if (event == AnalyticsConstants.PlayerEvent.EVENT_AD_50_PERCENT) {
            analytics.trackAdMidpoint();
        } else if (event == AnalyticsConstants.PlayerEvent.EVENT_AD_75_PERCENT) {
            analytics.trackAdThirdQuartile();
        } else if (event == AnalyticsConstants.PlayerEvent.EVENT_AD_COMPLETE) {
            // Ends the ad only if one is open, since STREAMINFO_CONTENT_STARTED may already have
            // closed it.
            synchronized (this) {
                if (adActive) {
                    analytics.trackAdEnded();
                    adActive = false;
                }
            }
            // Clearing the flag makes the next buffering notice after an ad go unreported.
            bufferingSeen = false;
        }
        return false;
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle params) {
        if (event == JalvilixGlobals.VideoEvent.VIDEO_STARTED) {
            synchronized (this) {
                if (!started) {
                    analytics.trackPlaybackStarted();
                    started = true;
                }
            }
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_STARTED) {
            // Buffering before playback starts is ignored.
            if (!started) {
                return false;
            }
            // The first buffering notice after start or an ad end is swallowed; for example,
            // start, then buffer (dropped), then buffer (reported).
            if (!bufferingSeen) {
                bufferingSeen = true;
                return false;
            }
            analytics.trackBufferingStarted();
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
            Boolean bCurIsAd = params.getBoolean("curIsAd");
            // No playhead is sent while an ad is open or the update is flagged as an ad.
            if (adActive || bCurIsAd) {
                return false;
            }
            if (!params.getBoolean("isAd") && isVod) {
                long millis = params.getLong("ts");
                long duration = params.getLong("duration");
                // Values are converted to whole seconds: ts 90500 and duration 1800000 send 90 and
                // 1800.
                analytics.updatePlayhead(millis / 1000, duration / 1000);
            } else if (!params.getBoolean("isAd") && !isVod) {
                long millis = params.getLong("ts");
                // Live streams send a duration of 0.
                analytics.updatePlayhead(millis / 1000, 0);
            }
        } else if (event == JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_STARTED) {
            String arg = "";
            arg = params.getString("type");
            // adParams is never cleared, so pod_name set here stays with every later ad until the
            // next pod starts.
            adParams.put("pod_name", arg);
        }else if (event == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED) {
            synchronized (this) {
                if (!started) {
                    analytics.trackPlaybackStarted();
                    started = true;
                }
            }
            String arg = "";
            arg = params.getString("adID");
            adParams.put("ad_id", arg);
            // Setting the flag means buffering during the ad is reported straight away.
            bufferingSeen = true;
            analytics.trackAdStarted(adParams);
            adActive = true;
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR) {
            analytics.trackError();
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_BITRATE_CHANGED) {
            // A missing bitrate is sent as "0".
            String str = String.valueOf(params.getInt("bitrate", 0));
            analytics.trackBitrateChanged(str);
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_PAUSED) {
            analytics.trackPaused();
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_RESUMED) {
            analytics.trackResumed();
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_ENDED) {
            // The session is ended 500 ms later on the Handler's thread, not during this call.
            handler.postDelayed(finishRunnable, 500);
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED) {
            synchronized (this) {
                analytics.trackPlaylistCompleted();
                // Set under the lock so finishSession reads it together with its tracking calls
                // and skips trackContentEnded after a completed playlist.
                playlistCompleted = true;
            }
        } else if (event == JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED) {
            // Content start guarantees a playback start was reported and closes any open ad before
            // the content-started call.
            synchronized (this) {
                if (!started) {
                    analytics.trackPlaybackStarted();
                    started = true;
                }
                if (adActive) {
                    analytics.trackAdEnded();
                    adActive = false;
                }
                analytics.trackContentStarted(mediaParams);
            }
            // Later buffering during content is reported immediately.
            bufferingSeen = true;
        }
        return false;
    }
}
