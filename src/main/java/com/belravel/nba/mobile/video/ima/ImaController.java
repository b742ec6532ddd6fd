/*
 * play() builds an AdsLoader with an SDK-owned ad player in the ad container and requests the tag.
 * onAdsManagerLoaded keeps the AdsManager and calls init; the LOADED event starts the ad, and
 * CONTENT_PAUSE_REQUESTED pauses the content view. CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED or
 * any error leads to resumeContent. adFinishedPlaying is the shared state: it makes resumeContent
 * run once, routes pause() from the ad to the content, and gates the content-complete report.
 */
package com.belravel.nba.mobile.video.ima;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * Plays a video with its pre-roll ad: play() requests the ad of the ad data's tag URL through the
 * IMA SDK (which plays it in the ad container); when the ad is done, or none can be had, the
 * content goes on (the ad-complete listener, by default the content video in the video view), and
 * the content's end is reported to the content-complete listener.
 */
public class ImaController implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener
{
    private static final String TAG = "ImaController";

    private final Context context;
    private final ImaVideoView videoView;
    private final ViewGroup adContainer;
    private String analyticsMajor, analyticsMinor, contentUrl;
    private Bundle adData;
    private ImaVideoPlayer.OnContentCompleteListener contentCompleteListener;
    private ImaVideoPlayer.OnAdCompleteListener adCompleteListener;
    private AdsLoader adsLoader;
    private AdsManager adsManager;

    /**
     * adFinishedPlaying is never reset here, so one controller serves one pre-roll;
     * adClickedAndNotResumed is true from a click until the ad resumes.
     */
    public boolean adFinishedPlaying, adClickedAndNotResumed;

    public ImaController(Context context, ImaVideoView videoView, ViewGroup adContainer)
    {
        this.context = context;
        this.videoView = videoView;
        this.adContainer = adContainer;
        // The end of the video view counts as the content's end only after the ad phase is over,
        // since the ad plays in its own SDK player.
        if (videoView != null)
            videoView.addPlayerCallback(new VideoPlayerInterface.PlayerCallback()
            {
                @Override
                public void onVideoEnded()
                {
                    if (adFinishedPlaying && contentCompleteListener != null)
                        contentCompleteListener.onContentComplete();
                }
            });
    }

    public void setAnalyticsData(String major, String minor)
    {
        analyticsMajor = major;
        analyticsMinor = minor;
    }

    public void setOnContentCompleteListener(ImaVideoPlayer.OnContentCompleteListener listener)
    {
        contentCompleteListener = listener;
    }

    public void setOnAdCompleteListener(ImaVideoPlayer.OnAdCompleteListener listener)
    {
        adCompleteListener = listener;
    }

    public void setContentVideo(String url)
    {
        contentUrl = url;
    }

    /** Keys "ad unit id", "ad size", "channel" and "ad tag url". */
    public void setAdData(Bundle adData)
    {
        this.adData = adData;
    }

    public void play()
    {
        String adTagUrl = adData == null ? null : adData.getString("ad tag url");
        // No tag URL, a null bundle or no container skips the SDK and starts the content at once.
        if (TextUtils.isEmpty(adTagUrl) || adContainer == null)
        {
            resumeContent();
            return;
        }
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        AdDisplayContainer container = ImaSdkFactory.createAdDisplayContainer(adContainer, ImaSdkFactory.createSdkOwnedPlayer(context, adContainer));
        adsLoader = factory.createAdsLoader(context, factory.createImaSdkSettings(), container);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        // The request is asynchronous: the answer comes back through onAdsManagerLoaded or
        // onAdError.
        adsLoader.requestAds(request);
    }

    public void pause()
    {
        // Before the ad phase ends, a pause goes to the ad; afterwards, or when no manager was
        // loaded, it goes to the content view.
        if (adsManager != null && !adFinishedPlaying)
            adsManager.pause();
        else if (videoView != null)
            videoView.pause();
    }

    public int getCurrentPosition()
    {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    public void registerAnalyticsAction(AnalyticsAction.ActionType type)
    {
        // Without a current analytics session the action is dropped.
        if (AnalyticsManager.hasCurrentSession())
            AnalyticsManager.registerAction(AnalyticsManager.currentSession.getEvent(type, analyticsMajor, analyticsMinor, null, null));
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event)
    {
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        // After init() the SDK sends LOADED, which starts the ad in onAdEvent.
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent event)
    {
        switch (event.getType())
        {
            case LOADED:
                adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // Keeps the content still while the ad holds the screen.
                if (videoView != null)
                    videoView.pause();
                break;
            case CLICKED:
                adClickedAndNotResumed = true;
                break;
            case RESUMED:
                adClickedAndNotResumed = false;
                break;
            case CONTENT_RESUME_REQUESTED:
            // Both events can arrive for one ad; the guard in resumeContent turns the second into
            // a no-op.
            case ALL_ADS_COMPLETED:
                resumeContent();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent event)
    {
        // Errors from both the loader and the manager end here, so a failed ad never holds back
        // the content.
        DLog.v(TAG, "No pre-roll: " + event.getError().getMessage());
        resumeContent();
    }

    private void resumeContent()
    {
        if (adFinishedPlaying)
            return;
        adFinishedPlaying = true;
        // A listener set by the caller takes over starting the content; only without one is the
        // content URL loaded into the video view.
        if (adCompleteListener != null)
            adCompleteListener.onAdComplete();
        else if (videoView != null)
            videoView.setVideoPath(contentUrl);
    }
}
