/*
 * Translates each IMA client-side ad event into the SDK's own video or internal events. For every
 * event the listener first reads the ad's id, title, pod position, pod size and durations into
 * locals, which default to zero or empty. It also classifies the pod as preroll, midroll or
 * postroll from its time offset. A switch on the event type then chooses what to publish through
 * JalvilixSDK, mostly with payloads from createAdBundle. The last non-null ad seen is kept in
 * currentAd, and the CONTENT_RESUME_REQUESTED branch reads that stored ad rather than the event's
 * own.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;

/**
 * IMA SDK Listener for Client Side Ads
 *
 */
public class AdEventListenerImpl implements AdEvent.AdEventListener {

    private static final String LOG_TAG = "AdEventListenerImpl";

    /**
     * Last non-null ad from any event. It is read only by the CONTENT_RESUME_REQUESTED branch and
     * is replaced at the end of each onAdEvent call that carries an ad.
     */
    private Ad currentAd;

    @Override
    public void onAdEvent(AdEvent adEvent) {

        // Progress events are left out of the debug log, which keeps it to lifecycle events.
        if (adEvent.getType() != AdEvent.AdEventType.AD_PROGRESS)
            AnvtLog.d(LOG_TAG, "onAdEvent: " + adEvent.getType() + " " + adEvent.getAd());

        // These defaults are used when the event has no ad or no pod info, so every bundle below
        // still gets a value for each key.
        double duration = 0.0;
        double maxDuration = 0;
        int adPosition = 0;
        int numberOfAds = 0;
        int currAdPodIndex = 0;
        String adId = "";
        String type = "";
        String adTitle = "";
        AdPodInfo adPodInfo = null;
        Ad currAd = null;

        try {
            currAd = adEvent.getAd();

            if (currAd != null) {
                adId = currAd.getAdId();
            }

            if (currAd != null) {
                adTitle = currAd.getTitle();
            }

            if (currAd != null) {
                adPodInfo = currAd.getAdPodInfo();
            }

            // With no pod info, both the index and the position stay 0. That also keeps the
            // STARTED branch from publishing a pod-start event, because that event needs position
            // 1.
            currAdPodIndex = adPodInfo != null ? adPodInfo.getPodIndex() : 0;
            adPosition = adPodInfo != null ? adPodInfo.getAdPosition() : 0;

            if (adPodInfo != null) {
                numberOfAds = adPodInfo.getTotalAds();
            }

            // maxDuration falls back to duration, which is still 0.0 here because duration is only
            // assigned on the next line.
            maxDuration = adPodInfo != null ? adPodInfo.getMaxDuration() : duration;
            duration = currAd != null ? currAd.getDuration() : duration;

            if (adPodInfo != null) {
                // A time offset of -1 marks a postroll and 0 marks a preroll. Any other offset,
                // e.g. 300.0, is a midroll and keeps IMA's pod index unchanged. type stays empty
                // when there is no pod info.
                if (adPodInfo.getTimeOffset() == -1.0D) {
                    type = "postroll";
                    // A postroll reports the pod's ad count as its index
                    currAdPodIndex = numberOfAds;
                } else if (adPodInfo.getTimeOffset() == 0.0D) {
                    type = "preroll";
                    currAdPodIndex = 0;
                } else {
                    type = "midroll";
                }
            }

        } catch (Exception e) {
            // Only the pod index is reset. The other locals keep whatever was read before the
            // failure, and the switch below still runs.
            AnvtLog.d(LOG_TAG, "@onAdEvent ERROR while getting detail from adEvent/currentAd : " + e);
            currAdPodIndex = 0;
        }

        Bundle adBundle;
        switch (adEvent.getType()) {

            case LOADED:
                break;

            case STARTED:
                // Only the first ad of a pod also announces the pod, using the pod's max duration
                // and ad count. For a 3-ad preroll, the second and third STARTED events publish
                // only the per-ad event below.
                if (adPosition == 1) {
                    Bundle adPodBundle = new Bundle();
                    adPodBundle.putString("type", type);
                    adPodBundle.putString("adTitle", adTitle);
                    adPodBundle.putInt("numOfAds", numberOfAds);
                    adPodBundle.putDouble("duration", maxDuration);
                    adPodBundle.putBoolean("clientside", true);
                    adPodBundle.putString("adStitcherType", "ima");
                    adPodBundle.putInt("adPodIndex", currAdPodIndex);
                    adPodBundle.putBoolean("curIsAd", true);
                    JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_STARTED, adPodBundle);
                }
                // The per-ad start event is published for every STARTED, with the duration read
                // again from the ad itself.
                Bundle adBundle2 = new Bundle();
                adBundle2.putString("adId", adId);
                adBundle2.putString("adTitle", adTitle);
                adBundle2.putString("type", type);
                adBundle2.putBoolean("curIsAd", true);
                adBundle2.putBoolean("clientside", true);
                adBundle2.putDouble("duration", currAd.getDuration());
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED, adBundle2);
                break;

            // These IMA events are forwarded one-to-one as IMA_* video events, and each uses the
            // same createAdBundle payload.
            case TAPPED:
                adBundle = createAdBundle(adId, type, duration);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.IMA_AD_TAPPED, adBundle);
                break;

            case AD_BREAK_READY:
                adBundle = createAdBundle(adId, type, duration);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.IMA_AD_BREAK_READY, adBundle);
                break;

            case AD_PROGRESS:
                adBundle = createAdBundle(adId, type, duration);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.IMA_AD_PROGRESS, adBundle);
                break;

            case AD_BUFFERING:
                adBundle = createAdBundle(adId, type, duration);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.IMA_AD_BUFFERING, adBundle);
                break;

            case AD_BREAK_STARTED:
                adBundle = createAdBundle(adId, type, duration);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.IMA_AD_BREAK_STARTED, adBundle);
                break;

            case AD_BREAK_ENDED:
                adBundle = createAdBundle(adId, type, duration);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.IMA_AD_BREAK_ENDED, adBundle);
                break;

            case AD_PERIOD_STARTED:
                adBundle = createAdBundle(adId, type, duration);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.IMA_AD_PERIOD_STARTED, adBundle);
                break;

            case AD_PERIOD_ENDED:
                adBundle = createAdBundle(adId, type, duration);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.IMA_AD_PERIOD_ENDED, adBundle);
                break;

            case SKIPPED:
                adBundle = createAdBundle(adId, type, duration);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.IMA_AD_SKIPPED, adBundle);
                break;

            case CLICKED:
                break;

            // Ad and pod ends go to the internal analytics channel with empty bundles, not out as
            // video events.
            case COMPLETED:
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_AD_COMPLETE, new Bundle());
                break;

            case ALL_ADS_COMPLETED:
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_AD_POD_END, new Bundle());
                break;

            case CONTENT_PAUSE_REQUESTED:
                break;

            case CONTENT_RESUME_REQUESTED:
                // Uses the ad stored from earlier events, not this event's ad, and acts only for
                // pods with a positive time offset, so resuming after a preroll publishes nothing.
                // The pod index is reported as block.
                if ((currentAd != null) && (currentAd.getAdPodInfo().getTimeOffset() > 0.0D)) {
                    Bundle adPodBundle = new Bundle();
                    currAdPodIndex = currentAd.getAdPodInfo().getPodIndex();
                    adPodBundle.putInt("block", currAdPodIndex);
                    // blockStartTime is the pod's time offset truncated to an int, e.g. 312.7
                    // becomes 312. It is added only when the pod index is below the pod's ad
                    // count.
                    if (currAdPodIndex < currentAd.getAdPodInfo().getTotalAds()) {
                        adPodBundle.putInt("blockStartTime", (int)currentAd.getAdPodInfo().getTimeOffset());
                    }
                    JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED, adPodBundle);
                }
                break;

            default:
                break;

        }
        // Updated after the switch so that the CONTENT_RESUME_REQUESTED branch sees the ad from an
        // earlier event. Events without an ad leave the stored ad in place.
        if (currAd != null) {
            currentAd = currAd;
        }
    }

    /**
     * Builds the shared payload for the IMA_* events. Unlike the STARTED bundles it carries no
     * title, and its duration is 0.0 when the event has no ad.
     */
    private Bundle createAdBundle(String adId, String type, double duration) {
        Bundle adBundle = new Bundle();
        adBundle.putString("adId", adId);
        adBundle.putString("type", type);
        adBundle.putString("adStitcherType", "ima");
        adBundle.putBoolean("clientside", true);
        adBundle.putBoolean("curIsAd", true);
        adBundle.putDouble("duration", duration);

        return adBundle;
    }

}
