// Stand-in for ExoPlayer's IMA extension (extension-ima is not served). It requests no ads:
// when an AdsMediaSource starts it, it reports an ad playback state without ad groups, so the
// content plays on its own. The builder keeps the settings it is given.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public class ImaAdsLoader implements AdsLoader {
    public static class Builder {
        final Context context;
        int vastLoadTimeoutMs = -1;
        int mediaLoadTimeoutMs = -1;
        AdEvent.AdEventListener adEventListener;
        ImaSdkSettings settings;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * These settings are kept but never used, since no ads load; the real loader applies the
         * timeouts and forwards ad events to the listener.
         */
        public Builder setVastLoadTimeoutMs(int ms) { vastLoadTimeoutMs = ms; return this; }
        public Builder setMediaLoadTimeoutMs(int ms) { mediaLoadTimeoutMs = ms; return this; }
        public Builder setAdEventListener(AdEvent.AdEventListener listener) { adEventListener = listener; return this; }
        public Builder setImaSdkSettings(ImaSdkSettings settings) { this.settings = settings; return this; }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader(this, adTagUri);
        }
    }

    public final Builder settings;
    private final Uri adTagUri;
    private Player player;

    private ImaAdsLoader(Builder settings, Uri adTagUri) {
        this.settings = settings;
        this.adTagUri = adTagUri;
    }

    /** The real loader would request the ad tag here; this one requests nothing. */
    public void requestAds(ViewGroup adViewGroup) {
    }

    @Override public void setPlayer(Player player) { this.player = player; }
    @Override public void release() { player = null; }
    @Override public void setSupportedContentTypes(int... contentTypes) { }

    @Override
    public void start(AdsMediaSource source, DataSpec adTagDataSpec, Object adsId, AdViewProvider provider, EventListener listener) {
        listener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override public void stop(AdsMediaSource source, EventListener listener) { }
    @Override public void handlePrepareComplete(AdsMediaSource source, int adGroupIndex, int adIndexInAdGroup) { }
    @Override public void handlePrepareError(AdsMediaSource source, int adGroupIndex, int adIndexInAdGroup, IOException exception) { }
}
