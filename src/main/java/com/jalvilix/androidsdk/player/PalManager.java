/*
 * Obtains PAL nonces and reports ad impressions, clicks and nonce updates. generateNonce builds a
 * NonceRequest from config, player size and volume, and onComplete stores the returned nonce and
 * NonceManager. fetchNonceSynchronously waits for that result. For live streams (video_type "2"),
 * VIDEO_STARTED posts the nonce to an update URL taken from the video JSON, with a session ID
 * taken from stream metadata. It also starts a timer that refreshes the nonce and reposts it when
 * it changes. Every handler returns early while the inherited state flag is set, which isActive
 * treats as inactive.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.configs.OpenMeasurementConfig;
import com.jalvilix.androidsdk.integration.configs.PalConfig;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Callback;
import com.jalvilix.androidsdk.util.Timeout;
import com.google.ads.interactivemedia.pal.NonceLoader;
import com.google.ads.interactivemedia.pal.NonceManager;
import com.google.ads.interactivemedia.pal.NonceRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.iab.omid.library.anvato.Omid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PalManager extends AnalyticsManager2 implements OnCompleteListener<NonceManager> {
    private static String TAG = "PalManager";
    /**
     * True from a successful nonce request until onComplete reports success or failure; the
     * synchronous wait polls it.
     */
    private boolean nonceRequested;
    /**
     * Tracked from mute and volume events; zero makes the next nonce request declare muted
     * playback.
     */
    private float volume = 0.9f;
    private float savedVolume = 0.9f;
    private JalvilixPlayerUI videoPlayer = null;
    private NonceLoader nonceLoader;
    private String nonce;
    private String sessionId = null;
    private String updateUrl = null;
    /**
     * Cleared for video_type "2"; while it is false, VIDEO_STARTED starts nonce beacons and ad
     * clicks are reported.
     */
    private boolean nonceOnStart = true;
    /**
     * Remembers whether an ad or content segment started last, which decides whether a tap counts
     * as an ad click.
     */
    private JalvilixGlobals.VideoEvent lastVideoEvent = null;
    private Timeout nonceTimer = null;
    private NonceManager nonceManager = null;
    private PalConfig palConfig;
    private OpenMeasurementConfig openMeasurementConfig;

    public PalManager(Context context) {
        palConfig = JalvilixConfig.getInstance().pal;
        openMeasurementConfig = JalvilixConfig.getInstance().openMeasurement;
        this.nonceLoader = new NonceLoader(context);
        this.nonce = null;
        // Without PAL or Open Measurement config, the manager stops itself at construction.
        if(palConfig == null || openMeasurementConfig == null) {
            stop();
        }
    }

    /**
     * Fetches nonce token synchronously (wait until nonce timer timeout).
     * @return Returns true if nonce is received false otherwise.
     */
    public boolean fetchNonceSynchronously() {
        boolean nonceGenerationSucceeded = generateNonce();
        // Config value in seconds converted to ms; for example, nonceTimeout 2.5 gives 2500.
        long timeout = Double.valueOf(JalvilixConfig.getInstance().pal.nonceTimeout * 1000).longValue();

        AnvtLog.d(TAG, "fetchNonceForAdRequestSynchronous() : " + nonceGenerationSucceeded);

        if (nonceGenerationSucceeded) {
            Callback waitCallback = new Callback() {
                @Override
                public Object call(Object arg) {
                    // Reports success once onComplete has cleared nonceRequested.
                    return !nonceRequested;
                }
            };

            Timeout.waitUntilSuccess(waitCallback, timeout);
        }

        // False when the request could not start, when the load failed, or when no result arrived
        // before the timeout.
        return (nonceGenerationSucceeded && nonce != null);
    }

    /**
     * Generate nonce of the Ad Request.
     * @return true if the nonce request was started.
     */
    public boolean generateNonce() {
        AnvtLog.d(TAG, "generateNonceForAdRequest()");
        boolean success = false;

        // Cleared first so that an early return or exception leaves no stale nonce and no pending
        // flag.
        nonceRequested = false;
        nonce = null;

        try {
            if (this.nonceLoader == null) {
                return false;
            }

            // A configured OMID version takes priority over the version reported by the Omid
            // library.
            final String omidApiVersion = openMeasurementConfig.omidApiVersion != null
                    ? openMeasurementConfig.omidApiVersion
                    : Omid.getVersion();

            NonceRequest.Builder builder = NonceRequest.builder()
                    .descriptionURL(palConfig.description_url)
                    .omidVersion(omidApiVersion)
                    .omidPartnerName(openMeasurementConfig.partnerName)
                    .omidPartnerVersion(openMeasurementConfig.partnerAppVersion)
                    .playerType(JalvilixSDK.getPlayerName())
                    .playerVersion(JalvilixSDK.getSDKVersion());

            if(palConfig.ppid != null)
                builder.ppid(palConfig.ppid);

            // Config sizes are the fallback; for example, config 640x360 with the player reporting
            // width 1280 and height 0 gives 1280x360.
            int width = (int)palConfig.expectedVideoPlayerWidth;
            int height = (int)palConfig.expectedVideoPlayerHeight;

            if (videoPlayer != null) {
                JalvilixPlayerUI.PlayerAPI videoEngine = videoPlayer.player;

                if (videoEngine.getWidthVideo() > 0) {
                    width = videoEngine.getWidthVideo();
                }
                if (videoEngine.getHeightVideo() > 0) {
                    height = videoEngine.getHeightVideo();
                }
            }

            builder.videoPlayerWidth(width);
            builder.videoPlayerHeight(height);

            builder.willAdAutoPlay(true);
            // Muted playback is declared only when the tracked volume is zero or below.
            builder.willAdPlayMuted(volume <= 0);
            builder.iconsSupported(true);

            NonceRequest nonceRequest = builder.build();
            // Loading is asynchronous; this class receives the result in onComplete.
            nonceLoader.loadNonceManager(nonceRequest).addOnCompleteListener(this);
            nonceRequested = true;
            nonce = null;

            success = true;
        } catch (Exception ex) {
            AnvtLog.e(TAG, "NonceGenerator exception: " + ex.getMessage());
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Returns the last generated nonce.
     * @return nonce string or null
     */
    public String getNonce2() {
        return nonce;
    }


    /**
     * Checks whether the manager is still active.
     * @return true if not closed
     */
    public boolean isActive() {
        // The inherited state flag is true once the manager is stopped.
        return !state;
    }

    /**
     * Posts the current nonce to the update URL.
     */
    public void postNonceToUpdateUrl() {
        if (sessionId != null && updateUrl != null) {
            // The substituted URL is stored back, so later posts reuse it without the placeholder.
            updateUrl = updateUrl.replace("{{DCS_SESSION_ID}}", sessionId);

            try {
                // The body is {"dfp":{"pal_nonce":nonce}}; with a null nonce, org.json's put
                // removes the key and the body becomes {"dfp":{}}.
                JSONObject dfp = new JSONObject().put("pal_nonce", nonce);
                JSONObject jsonNonce = new JSONObject().put("dfp", dfp);

                JalvilixNetwork.wpostString(updateUrl, jsonNonce.toString(), "application/json; charset=utf-8");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules nonce update to be performed in fixed amount of time
     * @return true if the timer was set
     */
    public boolean scheduleNonceUpdate() {
        // Config value in seconds converted to ms; for example, noncePeriod 300 gives 300000.
        long noncePeriod = Double.valueOf(JalvilixConfig.getInstance().pal.noncePeriod * 1000).longValue();

        AnvtLog.d(TAG, String.format("Next update in %s ms", noncePeriod));

        nonceTimer = Timeout.setTimeout(noncePeriod, new Callback() {
            @Override
            public Object call(Object arg) {
                // Each tick refreshes the nonce and schedules the next tick, so the chain runs
                // until the timer is cancelled or the manager becomes inactive.
                if (!state) {
                    String oldNonce = nonce;
                    fetchNonceSynchronously();

                    // Posts only when both the old and the new nonce exist and differ, ignoring
                    // case.
                    if (nonce != null && oldNonce != null && !oldNonce.equalsIgnoreCase(nonce)) {
                        postNonceToUpdateUrl();
                    }

                    scheduleNonceUpdate();
                }
                return null;
            }
        });

        return (nonceTimer != null);
    }

    /**
     * Called when then nonce load is completed.
     * @param task nonce manager task result.
     */
    @Override
    public void onComplete(Task<NonceManager> task) {
        // Either branch clears nonceRequested, which releases fetchNonceSynchronously's wait.
        if (task != null && task.isSuccessful()) {
            nonceManager = task.getResult();
            String nonceStr = nonceManager.getNonce();
            onNonceGenerated(nonceStr);

        } else {
            onNonceFailure("Failed to complete Nonce task");
        }
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent eventID, String url, Bundle bundle) {
        if (state) {
            return false;
        }

        switch (eventID) {
            case VIDEO_LOAD_SUCCESS: {
                if (bundle.getString("videoJson") != null) {
                    try {
                        String embedURL = bundle.getString("playURL");
                        JSONObject json = new JSONObject(bundle.getString("videoJson"));
                        parsePublishedUrls(json, embedURL);
                        // A missing video_type gives "", which keeps nonceOnStart true; malformed
                        // JSON leaves the previous value unchanged.
                        nonceOnStart = !json.optString("video_type").equalsIgnoreCase("2");
                        break;
                    } catch (JSONException e) {
                        // ignored
                    }
                }
                break;
            }
            default: {
                break;
            }
        } // switch

        // The base class still receives every data event once the local handling is done.
        return super.onDataEvent(eventID, url, bundle);
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent eventID, Bundle bundle) {
        if (state) {
            return false;
        }

        switch (eventID) {
            case VIDEO_STARTED: {
                // Only streams with nonceOnStart cleared post the nonce and start periodic updates
                // when playback starts.
                if (!nonceOnStart) {
                    postNonceToUpdateUrl();

                    if (nonceTimer != null) {
                        // The pending timer is cancelled first so a second start does not run two
                        // update chains.
                        nonceTimer.cancel(); nonceTimer = null;
                    }

                    AnvtLog.d(TAG, "Initiating Nonce Beacons.");

                    scheduleNonceUpdate();
                }
                break;
            }
            case VIDEO_ENDED: {
                if (nonceTimer != null) {
                    AnvtLog.d(TAG, "Stopping periodic timer.");
                    nonceTimer.cancel(); nonceTimer = null;
                }
                break;
            }
            case STREAMINFO_AD_STARTED: {
                if (nonceManager != null) {
                    // Impressions are sent only after a nonce load has succeeded and stored a
                    // NonceManager.
                    nonceManager.sendAdImpression();
                    AnvtLog.d(TAG, "Sent Ad Impression.");
                }
                lastVideoEvent = JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED;
                break;
            }
            case STREAMINFO_CONTENT_STARTED: {
                lastVideoEvent = JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED;
                break;
            }
            case VIDEOVIEW_TABBED: {
                // A tap counts as an ad click only during an ad segment of a stream with
                // nonceOnStart cleared.
                if (nonceManager != null && lastVideoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED && !nonceOnStart) {
                    nonceManager.sendAdClick();
                    AnvtLog.d(TAG, "Sent Ad Click Impression.");
                }
                break;
            }
            case VIDEO_MUTED: {
                // For example, volume 0.6 and then mute saves 0.6 and sets 0, and unmute restores
                // 0.6; a second mute before unmute would save 0.
                savedVolume = volume;
                volume = 0;
                break;
            }
            case VIDEO_UNMUTED: {
                volume = savedVolume;
                break;
            }
            case VIDEO_VOLUME_CHANGED: {
                if (bundle != null) {
                    // A bundle without "volume" keeps the current value.
                    volume = bundle.getFloat("volume", volume);
                    savedVolume = volume;
                }
                break;
            }
        }

        return super.onVideoEvent(eventID, bundle);
    }

    /**
     * Invoked on nonce generation success.
     * @param nonce Generated nonce string.
     */
    private void onNonceGenerated(String nonce) {
        AnvtLog.d(TAG, "onNonceGeneration() :" + nonce);

        synchronized (this) {
            this.nonce = nonce;
        }

        // Cleared after the nonce is stored, so a waiter released by this flag already sees the
        // new value.
        this.nonceRequested = false;
    }

    /**
     * Invoked on nonce generation failure.
     * @param message Failure message string.
     */
    private void onNonceFailure(String message) {
        AnvtLog.d(TAG, "onNonceGenerationFailure() : " + message);

        synchronized (this) {
            this.nonce = null;
        }

        this.nonceRequested = false;
    }

    /**
     * Parses the "published_urls" node and stores the matching update URL.
     * @param json video JSON
     * @param embedURL URL being played
     */
    public void parsePublishedUrls(JSONObject json, String embedURL) {
        if (embedURL == null || json == null)
            return;

        JSONArray publishedUrlList = json.optJSONArray("published_urls");

        if (publishedUrlList != null) {
            for (int i = 0; i < publishedUrlList.length(); i++) {
                JSONObject urlMap = publishedUrlList.optJSONObject(i);
                if (urlMap != null) {
                    // optString with a null fallback returns null for absent keys, and
                    // equalsIgnoreCase(null) is false, so a missing URL never matches.
                    String embedUrl = urlMap.optString("embed_url", null);
                    String backupUrl = urlMap.optString("backup_url", null);

                    // All entries are checked, so the last matching entry wins; with no match, any
                    // previous updateUrl is kept.
                    if (embedURL.equalsIgnoreCase(embedUrl)) {
                        updateUrl = urlMap.optString("update_url", null);

                    } else if (embedURL.equalsIgnoreCase(backupUrl)) {
                        updateUrl = urlMap.optString("backup_update_url", null);
                    }
                }
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void attachUi(JalvilixPlayerUI videoPlayer) {
        super.attachUi(videoPlayer);

        // The base class always receives the UI, but this class keeps the player only while
        // active.
        if (state) {
            return;
        }
        this.videoPlayer = videoPlayer;
    }

    @Override
    public boolean handleEvent(PlayerEvent eventID, Bundle bundle) {
        if (state) {
            return false;
        }

        switch (eventID) {
            case EVENT_JALVILIX_STREAM_METADATA_CHANGED: {
                if (bundle != null) {
                    // Used by postNonceToUpdateUrl to fill the session placeholder; nothing is
                    // posted while it is null.
                    sessionId = bundle.getString("jalvilixSessionID", null);
                }
                break;
            }
        }

        return super.handleEvent(eventID, bundle);
    }
}
