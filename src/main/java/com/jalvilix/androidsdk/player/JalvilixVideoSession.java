/*
 * Runs one playback session. It owns a set of lifecycle components, walks a playlist of Playable
 * entries, and routes player and analytics events through ordered chains of listeners and
 * handlers. loadPlaylist resets the per-load state and calls playNextItemInPlaylist. That method
 * picks the next entry and then either hands a VPAID ad to the VPAID loader, seeks, or calls
 * playNextBlock to ask the media player to prepare. Preparation completes asynchronously through
 * VIDEO_PREPARED, and ended, error and cast events feed back into the playlist walk. Every public
 * method except close and reset is synchronized on the session instance.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.JalvilixVideoEventListener;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSDKException;
import com.jalvilix.androidsdk.player.caption.CaptionManager;
import com.jalvilix.androidsdk.player.chromecast.ChromecastManager;
import com.jalvilix.androidsdk.player.chromecast.ChromecastPlayer;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilitiyChromecastFunctions;
import com.jalvilix.androidsdk.util.UtilityFunctions;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ui.AdOverlayInfo;
import com.google.android.exoplayer2.ui.AdViewProvider;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a lifecycle component itself, so callers can pause, resume, reset and close it. It also
 * receives both kinds of event: VideoEvent through onVideoEvent and PlayerEvent through
 * handleEvent. In each case it first offers the event to its own chain of components before acting
 * on it.
 */
final public class JalvilixVideoSession extends PlayerLifecycle
        implements JalvilixVideoEventListener, AnalyticsConstants.EventHandler {
    final private static String logTag = "d";
    /**
     * The active playback engine. switchMediaPlayer replaces it when a cast session starts or
     * ends, and close sets it to null, which is why most public control methods check it for null
     * before delegating.
     */
    private MediaPlayerAbstraction mediaPlayerManager;
    private PlayerUIManager playerUIManager;
    private VpaidAdLoader vpaidManager;
    /**
     * Context and UI are held weakly so the session does not keep them alive. openUrl checks for a
     * released context before starting an activity.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<JalvilixPlayerUI> playerUiRef;

    /**
     * Set from EVENT_JALVILIX_STREAM_METADATA_CHANGED in handleEvent and cleared by reset.
     */
    private String jalvilixSessionId = null;
    /**
     * Captured from LOAD_REQUESTED. When it is non-empty it replaces the configured secKey in the
     * Chromecast verification payload and names the custom payload of a new ChromecastPlayer.
     */
    private String videoToken;
    /**
     * Set only when pause() succeeds. It is cleared by resumeVideo, and by loadPlaylist only when
     * IMA ads are requested. VIDEO_PREPARED and VIDEO_STARTED read it, so a pause requested while
     * an item is still loading keeps that item from starting.
     */
    private boolean paused;
    /**
     * Receives reset, close, onPause and onResume in list order. switchMediaPlayer moves the media
     * player to the end of this list.
     */
    private ArrayList<PlayerLifecycle> sessionComponents;
    /**
     * Both chains stop at the first member that returns true, so an earlier member can hide an
     * event from every later one.
     */
    private ArrayList<JalvilixVideoEventListener> eventListeners;
    private ArrayList<AnalyticsConstants.EventHandler> eventHandlers;
    /**
     * The list passed to loadPlaylist, kept by reference. EVENT_AD_FREE_POD removes entries from
     * the caller's list in place, and stopVideo can swap in an empty one.
     */
    private ArrayList<Playable> playlist;
    private VastTracker adManager;
    private ChromecastManager castManager;
    /**
     * Index of currentPlayable within playlist. reset sets it to -1, so the first increment in
     * playNextItemInPlaylist selects entry 0.
     */
    private int playlistIndex;
    /**
     * Timestamp in milliseconds taken just before prepare2 in playNextBlock. VIDEO_PREPARED
     * subtracts it from the current time to report loadingDelay.
     */
    private long loadStartTime = -1;
    /**
     * currentPlayable is the playlist entry now playing, either an ad or content. rootPlayable is
     * what getCurrentPlayable returns and what gets passed again when the list is reloaded. reset
     * clears only currentPlayable.
     */
    private Playable currentPlayable;
    private Playable rootPlayable;
    /**
     * reset replaces it with a zeroed instance, STREAMINFO_AD_STARTED fills it, and getVideoStatus
     * reports it while the current entry is an ad.
     */
    private AdPodInfo adPodInfo;
    /**
     * Read by onResume, resumeVideo and the STREAMINFO_AD_STARTED branch to decide whether to
     * resume playback or disable ads on the media player. loadPlaylist clears it when IMA ads are
     * requested.
     */
    private boolean adBreakActive = false;
    /**
     * Built only when the dfp plugin is active and the IMA SDK is enabled. It stays null
     * otherwise, and loadPlaylist checks that before requesting ads.
     */
    private ImaAdsLoader imaAdsLoader = null;
    AdViewProvider adViewProvider = null;

    /**
     * Throws JalvilixSDKException when playerUI is null. Otherwise it builds every component and
     * registers the listener and handler chains in a fixed order. It then calls reset, which sets
     * the per-load fields, including the first AdPodInfo. Finally it sets up the IMA ads loader
     * when configuration allows.
     */
    public JalvilixVideoSession(Context context, JalvilixPlayerUI playerUI) {
        // Create Session Components
        if (playerUI == null) {
            // The UI supplies the VPAID view and the player surface used just below, so
            // construction cannot continue without it.
            throw new JalvilixSDKException("JalvilixSDK NPE: JalvilixPlayerUI element cannot be null.");
        }

        this.contextRef = new WeakReference<>(context);
        this.playerUiRef = new WeakReference<>(playerUI);

        this.sessionComponents = new ArrayList<>();
        this.eventListeners = new ArrayList<>();
        this.eventHandlers = new ArrayList<>();

        // The assignment inside add both stores each manager in its field and registers it for
        // lifecycle calls, in the order UI, VAST tracker, VPAID loader.
        sessionComponents.add(playerUIManager = new PlayerUIManager(context, playerUI));
        sessionComponents.add(this.adManager = new VastTracker());
        sessionComponents.add(vpaidManager = new VpaidAdLoader(playerUI.vpaidView));

        // The VR player renders into the VR view and the ExoPlayer-based player into the surface
        // view. Exactly one of them is created, and that one is added below.
        if (JalvilixConfig.getInstance().ui.isVrPlayerActive) {
            this.mediaPlayerManager = new VrMediaPlayer(playerUI.player.getVrView());
        } else {
            this.mediaPlayerManager = new ExoMediaPlayer(context, playerUI.player.getSurfaceView());
        }
        sessionComponents.add(mediaPlayerManager);
        HttpPinger httpPinger = new HttpPinger();
        sessionComponents.add(httpPinger);
        MetadataManager metadataManager = new MetadataManager();
        sessionComponents.add(metadataManager);
        EventRouter eventRouter = new EventRouter();
        sessionComponents.add(eventRouter);

        // The cast manager exists only when Chromecast is enabled in configuration.
        // sendCustomMessage checks it for null.
        if (JalvilixConfig.getInstance().ui.isChromecastActive) {
            castManager = new ChromecastManager(context);
            sessionComponents.add(castManager);
        }
        // Create event listeners.
        eventListeners.add(playerUIManager);
        eventHandlers.add(playerUIManager);

        eventListeners.add(eventRouter);
        eventHandlers.add(eventRouter);

        eventHandlers.add(metadataManager);
        eventHandlers.add(httpPinger);
        eventListeners.add(adManager);
        eventHandlers.add(adManager);

        if (this.castManager != null) {
            eventHandlers.add(castManager);
        }

        // Fields such as adPodInfo and playlistIndex get their working initial values here rather
        // than at their declarations.
        reset();

        // Both conditions must hold for client-side IMA ads. Without them imaAdsLoader and
        // adViewProvider stay null.
        if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.dfp) && JalvilixConfig.getInstance().video.isImaSdkEnabled) {
            ImaAdsLoader.Builder builder = new ImaAdsLoader.Builder(context);
            // Each timeout is applied only when configured. A null value leaves the library
            // default in place.
            if (JalvilixConfig.getInstance().dfp.clientSide.vastLoadTimeout != null) {
                builder.setVastLoadTimeoutMs(JalvilixConfig.getInstance().dfp.clientSide.vastLoadTimeout.intValue());
            }
            if (JalvilixConfig.getInstance().dfp.clientSide.loadVideoTimeout != null) {
                builder.setMediaLoadTimeoutMs(JalvilixConfig.getInstance().dfp.clientSide.loadVideoTimeout.intValue());
            }
            builder.setAdEventListener(new AdEventListenerImpl());

            ImaSdkSettings settings = ImaSdkFactory.getInstance().createImaSdkSettings();
            // Ad breaks are not started automatically by the SDK. The player type and version
            // strings identify this player to the SDK, and debug mode follows the dfp client-side
            // setting.
            settings.setAutoPlayAdBreaks(false);
            settings.setPlayerType("jalvilix-android");
            settings.setPlayerVersion("6.0.7");
            settings.setDebugMode(JalvilixConfig.getInstance().dfp.clientSide.isDebugMode);
            builder.setImaSdkSettings(settings);

            // Create an AdsLoader.
            imaAdsLoader = builder.buildForAdTag(Uri.parse(JalvilixConfig.getInstance().dfp.getDFPClientParam(JalvilixConfig.DFPClientParam.adTagUrl)));
            // Captured as a final local so the anonymous provider can read it. Each call to
            // getAdOverlayInfos wraps every view in the list as an AdOverlayInfo with
            // PURPOSE_OTHER.
            final ArrayList<View> obstructionViews = JalvilixConfig.getInstance().ui.friendlyObstructionViews;
            adViewProvider = new AdViewProvider() {
                @Override
                public ViewGroup getAdViewGroup() {
                    // Uses the constructor's playerUI parameter captured by the anonymous class,
                    // not playerUiRef. The ad container is looked up on every call.
                    return (FrameLayout) playerUI.findViewById(R.id.dfpAdContainer);
                }

                @Override
                public List<AdOverlayInfo> getAdOverlayInfos() {
                    List<AdOverlayInfo> infos = new ArrayList<>();
                    for (View view : obstructionViews) infos.add(new AdOverlayInfo(view, AdOverlayInfo.PURPOSE_OTHER));
                    return infos;
                }
            };
            imaAdsLoader.setSupportedContentTypes(3);
            // The provider and loader go to the media player created above, so it can attach IMA
            // ad playback to its content.
            mediaPlayerManager.setAdViewProvider(adViewProvider);
            mediaPlayerManager.setAdsLoader(imaAdsLoader);
        }
    }

    /**
     * Opens the URL in an external activity. FLAG_ACTIVITY_NEW_TASK is needed because the stored
     * context may not be an Activity. Returns false without opening anything when the weak context
     * has been collected.
     */
    private boolean openUrl(String clickThrough) {

        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
        openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openUrlIntent.setData(Uri.parse(clickThrough));

        Context context = contextRef.get();

        if (context == null) {
            // The log text names EVENT_DIALOG_DISMISSED because that branch of handleEvent is
            // where this method is called from.
            AnvtLog.e(logTag, "EVENT_DIALOG_DISMISSED ignored. Context is released.");
            return false;
        }

        context.startActivity(openUrlIntent);
        return true;
    }

    /**
     * Called on VIDEO_PREPARED and does nothing unless the current entry is a VAST ad. The first
     * ad of a run of consecutive ads also publishes STREAMINFO_ADPOD_STARTED. For example, with
     * [ad 15 s, ad 30 s, content] at index 0, the pod gets durations [15, 30], duration 45 and
     * numOfAds 2, and the ads are tagged adseq 1 and 2. At index 1 the previous entry is an ad, so
     * only STREAMINFO_AD_STARTED is sent, with seq 2.
     */
    private void publishAdStarted() {
        if (currentPlayable != null && currentPlayable.isVastAd()) {
            // startAd is skipped for VPAID ads, which playNextItemInPlaylist hands to vpaidManager
            // instead.
            if (!currentPlayable.isVpaidAd()) {
                adManager.startAd(currentPlayable.getVast());
            }
            String adID = currentPlayable.getVast().getAdID();
            // Only index 0 is labelled preroll; an ad at any other index is labelled postroll.
            String podType = (playlistIndex == 0) ? "preroll" : "postroll";
            JSONArray companionAds = currentPlayable.getVast().getCompanionAds();
            JSONArray adVerifications = currentPlayable.getVast().getAdVerifications();

            Bundle adData = new Bundle();

            if (adID != null) {
                adData.putString("adID", adID);
            }

            // Short-circuit evaluation keeps index -1 from being read when playlistIndex is 0. The
            // pod is described only at the start of a run of ads.
            if (playlistIndex == 0 || (playlist.get(playlistIndex - 1).isAd() == false)) {

                Bundle adPod = new Bundle();
                ArrayList<Integer> adDurations = new ArrayList<Integer>();

                int durations = 0;
                // The scan stops at the first non-ad or at the end of the list, so the pod covers
                // just the current run.
                for (int i = playlistIndex; i < playlist.size() && playlist.get(i).isAd(); i++) {
                    adDurations.add(playlist.get(i).getAdDurationInSeconds());
                    // Stores a 1-based position in each ad's extra info, so later ads of the same
                    // run can report it as seq without repeating the scan.
                    playlist.get(i).getExtraInfo().putInt("adseq", i - playlistIndex + 1);
                    durations += playlist.get(i).getAdDurationInSeconds();
                }

                adPod.putString("type", podType);
                adPod.putInt("numOfAds", adDurations.size());
                adPod.putDouble("duration", durations);
                adPod.putBoolean("clientside", true);
                adPod.putIntegerArrayList("durations", adDurations);

                AnvtLog.d(logTag, "Pod extra is " + adPod);

                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_STARTED, adPod);
            }

            adData.putString("type", podType);
            // Missing companion or verification arrays are sent as the JSON text of an empty
            // array.
            adData.putString("companions", (companionAds != null) ? companionAds.toString() : "[]");
            adData.putString("verifications", (adVerifications != null) ? adVerifications.toString() : "[]");
            adData.putBoolean("clientside", true);
            // Bundle.getInt returns 0 when no adseq has been stored for this playable.
            adData.putInt("seq", currentPlayable.getExtraInfo().getInt("adseq"));
            adData.putDouble("duration", currentPlayable.getAdDurationInSeconds());

            HashMap<String, ArrayList<String>> trackers = currentPlayable.getVast().getTrackers();
            adData.putString("clickThroughURL", trackers.get("clickthrough").get(0));

            ArrayList<String> clickTrackingURLs = trackers.get("clicktracking");
            // clickTrackingURL is added only when at least one tracking URL exists.
            if (clickTrackingURLs != null && clickTrackingURLs.size() > 0) {
                adData.putStringArrayList("clickTrackingURL", clickTrackingURLs);
            }

            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED, adData);
        }
    }

    /**
     * Resets every component and advances to the next entry. It returns false and publishes
     * VIDEO_PLAYLIST_COMPLETED when there is no list or no entry left, and returns false with a
     * playback error when the entry has no URL. Null entries are skipped by recursing, one level
     * per consecutive null.
     */
    private boolean playNextItemInPlaylist() {
        AnvtLog.d(logTag, "playNextItemInPlaylist()");
        // Components are reset before the index moves, so no state from the previous item carries
        // into the next.
        resetComponents();

        // With a 3-item list, calls after reset produce indices 0, 1 and 2, and the fourth call
        // produces 3, which completes the playlist below.
        ++playlistIndex;

        // Check if all the items in the Playlist is played.
        if ((playlist == null) || (playlistIndex >= playlist.size())) {
            Bundle message = new Bundle();
            message.putString("message", "Playlist is completed.");
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED, message);
            AnvtLog.d(logTag, "Playlist finished.");
            return false;
        }

        // Locks the list object while reading the entry, in addition to the session lock held by
        // synchronized callers.
        synchronized (playlist) {
            currentPlayable = playlist.get(playlistIndex);
        }

        if (currentPlayable == null)
            return playNextItemInPlaylist();  // Skip empty playlist entries

        // With a single URL, the same URL is added as its own backup, so the failover path in
        // playNextBlock has one more URL to try before giving up.
        if (currentPlayable.getNumPlayURLs() == 1) {
            currentPlayable.addBackupPlayURL(currentPlayable.getCurrentPlayURL());
            AnvtLog.d(logTag, "No backup URL. Adding primary URL as backup.");
        }

        URL nextPlayURL = currentPlayable.getCurrentPlayURL();

        // A null current URL ends this step with VIDEO_PLAYBACK_ERROR and a false result.
        if (nextPlayURL == null) {
            Bundle message = new Bundle();
            message.putString("message", "Failover: All backup URLs has failed.");
            message.getBoolean("canRetry", false);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, message);
            return false;
        }

        currentPlayable.setCurrentPlayUrl(nextPlayURL);
        playerUIManager.setStartPlaying();

        // External captions are set only for VOD content, and only when external captions are
        // enabled in configuration.
        if (currentPlayable.isVod() && !currentPlayable.isAd() && JalvilixConfig.getInstance().ui.isExternalCCActive)
            CaptionManager.setCaptionUrl(currentPlayable.getCaptionUrl());
        // There are three start paths. A VPAID ad is loaded by the VPAID loader. A VOD entry with
        // a positive seekTo starts with a seek, and falls back to playNextBlock if the player
        // rejects the seek. Every other entry goes straight to playNextBlock.
        if (currentPlayable.isVpaidAd()) {
            vpaidManager.loadAd(currentPlayable.getVast());
        } else if (currentPlayable.isVod() && currentPlayable.getExtraInfo().getLong("seekTo", 0) > 0) {
            // Caption text from the previous position is cleared before jumping. seekTo is written
            // by the VIDEO_PLAYHEAD branch and by the cast switch.
            playerUIManager.clearCCText();
            if (!mediaPlayerManager.seekTo(currentPlayable.getExtraInfo().getLong("seekTo", 0))) {
                playNextBlock(null);
            }
        } else {
            playNextBlock(null);
        }
        return true;
    }

    private synchronized void resetComponents() {

        for (PlayerLifecycle component : sessionComponents) {
            component.reset();
        }
    }


    /**
     * Closes every component before the lists are cleared, since clearing first would skip them.
     * It then empties both event chains, closes the base lifecycle, resets per-load state and
     * drops the managers. After this, onVideoEvent and handleEvent return false as soon as
     * isClosed() reports true, and the null checks in the public methods fail softly.
     */
    @Override
    public void close() {
        AnvtLog.d(logTag, "Starting to close session. ThreadID: " + Thread.currentThread().getId());

        // Inform components to close
        if (sessionComponents != null) {
            for (PlayerLifecycle component : sessionComponents) {
                component.close();
            }
        }
        eventListeners.clear();
        eventHandlers.clear();
        sessionComponents.clear();

        super.close();
        reset();

        playerUIManager = null;
        mediaPlayerManager = null;
        vpaidManager = null;
        adManager = null;
    }

    /**
     * Clears only per-load state. rootPlayable, videoToken, paused, adBreakActive and the
     * components are left as they are, and loadPlaylist relies on the index returning to -1.
     */
    @Override
    public void reset() {
        this.currentPlayable = null;
        this.loadStartTime = -1;
        this.playlistIndex = -1;
        this.playlist = null;
        this.adPodInfo = new AdPodInfo();
        this.jalvilixSessionId = null;
    }

    /**
     * Returns null when no media player exists, for example after close.
     */
    synchronized public String[] getClosedCaptionLanguageList() {
        if (this.mediaPlayerManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::getClosedCaptionLanguageList has failed. mediaPlayerManager not created");
            return null;
        }
        return this.mediaPlayerManager.getTracks();
    }

    /**
     * Returns rootPlayable rather than the entry now playing, so callers get the same object
     * during ads and content.
     */
    public synchronized Playable getCurrentPlayable() {
        return rootPlayable;
    }

    public synchronized String getJalvilixSessionId() {
        return jalvilixSessionId;
    }

    /**
     * Builds a JSON snapshot from the media player and the current entry. Position and duration
     * are added only for VOD, and ad pod numbers only while the entry is an ad. Returns null if
     * any JSON put fails.
     */
    public synchronized JSONObject getVideoStatus() {
        try {
            JSONObject result = new JSONObject();
            String pluginVersion = JalvilixSDK.getSDKVersionLong();

            result.put("playerType", "nativePlayer");
            result.put("playerName", pluginVersion);
            result.put("state", this.mediaPlayerManager.getState());
            result.put("videoSize", this.mediaPlayerManager.getMediaInfo());

            if (currentPlayable != null) {
                result.put("videoType", currentPlayable.isVod() ? "vod" : "live");
                result.put("isAd", currentPlayable.isAd());

                if (currentPlayable.isVod()) {
                    result.put("playheadTime", this.mediaPlayerManager.getPosition());
                    result.put("duration", this.mediaPlayerManager.getDuration());
                }
                if (currentPlayable.isAd()) {
                    JSONObject adInfo = new JSONObject();
                    adInfo.put("numAds", this.adPodInfo.numAds);
                    adInfo.put("adIndex", this.adPodInfo.adIndex);
                    adInfo.put("adPodDur", this.adPodInfo.adPodDur);

                    result.put("adInfo", adInfo);
                }
            }
            return result;
        } catch (JSONException e) {
            AnvtLog.e(logTag, "getVideoStatus() has failed due to " + e.getMessage());
        }
        return null;
    }

    /**
     * Gets the volume value for the video session if possible.
     *
     * @return if volume can not be obtained it returns -1.0 otherwise the volume of the media player
     */
    public synchronized float getVolume() {
        if (this.mediaPlayerManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::getVolume has failed. mediaPlayerManager not created");
            return -1;
        }
        return this.mediaPlayerManager.getVolume();
    }


    /*
    * Request video player to go Live.
    * @return true if the current playable is live. False if it is missing or VOD
    * */
    public synchronized boolean goLive() {
        if (currentPlayable == null || currentPlayable.isVod()) {
            AnvtLog.e(logTag, "Invalid playable for goLive operation.");
            return false;
        }
        // The request is published as an internal event and not applied to the player here. true
        // only means the event was sent.
        JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_GO_LIVE, new Bundle());
        return true;
    }

    public synchronized boolean mute() {
        if (this.mediaPlayerManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::mute has failed. mediaPlayerManager not created");
            return false;
        }
        return this.mediaPlayerManager.mute();
    }

    /*
     * Initializes video player to Pause mode. Disables auto play for the video
     * @return true if video pause triggered
     * */
    public synchronized boolean pause() {
        if (this.mediaPlayerManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::pause has failed. Media Player is not created");
            return false;
        }
        if (this.mediaPlayerManager.pause2()) {
            this.paused = true;
            return true;
        }
        return false;
    }

    /*
     * Initializes video player to Resume mode.
     * @return true if video resume triggered.
     * */
    public synchronized boolean resumeVideo() {
        if (this.mediaPlayerManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::resumeVideo has failed. Media Player is not created");
            return false;
        }
        // Resuming during an ad break first turns off ads on the media player, which is the same
        // step STREAMINFO_AD_STARTED takes.
        if (adBreakActive && this.mediaPlayerManager.getAdsEnabled()) {
            this.mediaPlayerManager.setAdsEnabled(false);
        }

        if (this.mediaPlayerManager.resume2()) {
            this.paused = false;
            return true;
        }
        return false;
    }

    /**
     * Adds details of the current entry to the message and offers the event to the listener chain.
     * The session acts on the event itself only when no listener consumes it. true means the event
     * was consumed here.
     */
    @Override
    public synchronized boolean onVideoEvent(VideoEvent event, Bundle message) {
        if (isClosed()) {
            AnvtLog.e(logTag, String.valueOf(JalvilixVideoSession.class) + " is called after being closed. " + String.valueOf(event));
            return false;
        }

        // Append extra data if necessary
        if (currentPlayable != null) {
            // A curIsAd value already set by the sender is kept, while the other keys are always
            // overwritten with the current entry's values.
            if (!message.containsKey("curIsAd"))  // Do not overwrite if necessary
                message.putBoolean("curIsAd", currentPlayable.isAd());
            message.putBoolean("curIsVod", currentPlayable.isVod());
            message.putBundle("extra", currentPlayable.getExtraInfo());
            message.putSerializable("uuid", currentPlayable.getID());
            if (currentPlayable.getVast() != null) {
                message.putString("adID", currentPlayable.getVast().getAdID());
            }
        }


        // Dispatch event
        if (dispatchToListeners(event, message))
            return true;

        // For example, if a load started at 1000 ms and prepare finished at 3500 ms, loadingDelay
        // is 2500. Duration comes from the player at this point.
        if (event == VideoEvent.VIDEO_PREPARED) {

            message.putLong("duration", this.mediaPlayerManager.getDuration());

            long loadingDelay = System.currentTimeMillis() - loadStartTime;
            message.putLong("loadingDelay", loadingDelay);
            if (currentPlayable != null) {
                // Mute follows the entry's playback options. Without an entry, the player is
                // unmuted.
                boolean isMute = currentPlayable.getJalvilixPlaybackOptions().videoInfo.isMute;
                if (isMute)
                    mediaPlayerManager.mute();
                else
                    mediaPlayerManager.unmute();
            } else {
                mediaPlayerManager.unmute();
            }
            // Check autoplay config
            if (!paused && (currentPlayable != null) && currentPlayable.getJalvilixPlaybackOptions().videoInfo.autoplay) {
                this.mediaPlayerManager.start2();
            } else {
                // The player is prepared but not started, so the UI is switched to paused to
                // match.
                if (currentPlayable != null) {
                    AnvtLog.e(logTag, "AutoPlay: " + this.currentPlayable.getJalvilixPlaybackOptions().videoInfo.autoplay);
                }
                AnvtLog.e(logTag, "Pause state:" + this.paused);
                // Autoplay is false but player is prepared. Form pause state
                playerUIManager.setPaused(true);
            }
            // Runs after the start decision and only has an effect for VAST ads.
            publishAdStarted();
        } else if (event == VideoEvent.VIDEO_PAUSED) {
            AnvtLog.d(logTag, "Video paused");
        } else if (event == VideoEvent.VIDEO_STARTED) {
            // A pause requested while loading wins over the start. A real start clears the
            // URL-failed mark, so the failover state does not stick to a working URL.
            if (paused) {
                pause();
            } else {
                if (currentPlayable != null) {
                    currentPlayable.setPlayURLFailed(false);
                }
                AnvtLog.d(logTag, "Video started");
            }
        } else if (event == VideoEvent.VIDEO_RESUMED) {
            AnvtLog.d(logTag, "Video resumed");
        } else if (event == VideoEvent.VIDEO_PLAYHEAD) {
            // For VOD, when the message's uuid differs from the current entry's ID, the ts value
            // is stored as that entry's seekTo.
            if (currentPlayable != null) {
                if (currentPlayable.isVod() && message.getSerializable("uuid") != null) {
                    if (currentPlayable.getID().compareTo((UUID) message.getSerializable("uuid")) != 0) {
                        currentPlayable.getExtraInfo().putLong("seekTo", message.getLong("ts"));
                    }
                }
            }
        } else if (event == VideoEvent.VIDEO_PLAYBACK_ERROR) {

            // A non-retryable error stops here for live entries and for VOD content, hiding the
            // spinner. Only a VOD ad falls through, and it is then skipped as the next playlist
            // item. A retryable error marks the URL failed, blocks the calling thread for 750 ms
            // while holding the session lock, and then asks for live failover or tries the next
            // URL.
            if (currentPlayable == null)
                return false;

            String errorMessage = message.getString("message");
            AnvtLog.e(logTag, "Media player error has occurred: " + errorMessage);
            AnvtLog.i(logTag, "Media player error has occurred: " + errorMessage);
            if (message.getBoolean("canRetry") == false) {
                if (!currentPlayable.isVod()) {
                    playerUIManager.hideSpinningWheel();
                    return false;
                } else if (!currentPlayable.isAd()) {
                    playerUIManager.hideSpinningWheel();
                    return false;
                }
            }
            currentPlayable.setPlayURLFailed(true);
            UtilityFunctions.sleep(750); // Give bit time before trying to switch URL
            AnvtLog.d(logTag, "Invoking failover scenario!!!");

            if (currentPlayable.isVod() == false) {
                // Publish failover request to Analytics Core.
                AnvtLog.d(logTag, "Invoking failover scenario for Live.");
                // Live failover is delegated by publishing REQUEST_VIDEO_FAILOVER with the
                // original error message.
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_VIDEO_FAILOVER, message);
                return true;
            }

            // Try with another URL
            if (currentPlayable.isAd() && currentPlayable.isVod()) {
                return playNextItemInPlaylist();
            } else {
                // VOD content retries through playNextBlock with this message. If no URL remains,
                // playNextBlock republishes the error with canRetry false, so the next pass stops
                // at the branch above.
                return playNextBlock(message);
            }
        } else if (event == VideoEvent.CHROMECAST_CONNECTED) {
            // The verification payload uses the video token when one was loaded, and otherwise the
            // configured secKey.
            if (videoToken != null && videoToken.length() > 0) {
                castManager.sendCustomMessage2(UtilitiyChromecastFunctions.getChromecastVerificationPayload(JalvilixConfig.getInstance().anvack, this.videoToken, true));
            } else {
                castManager.sendCustomMessage2(UtilitiyChromecastFunctions.getChromecastVerificationPayload(JalvilixConfig.getInstance().anvack, JalvilixConfig.getInstance().secKey));
            }
        } else if (event == VideoEvent.CHROMECAST_DEVICE_SESSION_ESTABLISHED) {
            // The current position is saved as seekTo before switching, so the replayed item
            // starts on the cast device from the same point. The seek path applies only to VOD and
            // positive positions.
            ChromecastPlayer newPlayer = new ChromecastPlayer(contextRef.get());
            newPlayer.setExtraPayload(castManager.getCustomData());
            if (videoToken != null && videoToken.length() > 0) {
                newPlayer.setCustomPayloadName(videoToken);
            }
            if (currentPlayable != null && mediaPlayerManager != null) {
                currentPlayable.getExtraInfo().putLong("seekTo", mediaPlayerManager.getPosition());
            }
            switchMediaPlayer(newPlayer);
        } else if (event == VideoEvent.CHROMECAST_DISCONNECTED) {
            // The switch back to a local ExoPlayer-based player is posted to the main thread, so
            // it runs after this call has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Go back to Main(UI) thread and process event
                    MediaPlayerAbstraction newPlayer = new ExoMediaPlayer(contextRef.get(), playerUiRef.get().player.getSurfaceView());
                    switchMediaPlayer(newPlayer);
                }
            });
        } else if (event == VideoEvent.STREAMINFO_AD_STARTED) {
            // Missing keys read as 0. podDur is read as an int and widened into the long field.
            this.adPodInfo.numAds = message.getInt("numAds");
            this.adPodInfo.adIndex = message.getInt("seq");
            this.adPodInfo.adPodDur = message.getInt("podDur");

            if (adBreakActive && mediaPlayerManager.getAdsEnabled()) {
                mediaPlayerManager.setAdsEnabled(false);
            }

        } else if (event == VideoEvent.VIDEO_ENDED) {
            // A stop, as opposed to a natural end, does not advance the playlist.
            if (message.getBoolean("isStopped", false) != false) {
                return false;
            }
            // When restartWhenCompleted is set, ended content reloads the same list and root.
            // reset moves the index back to -1, so the loop restarts at the first entry, including
            // any leading ads.
            if (JalvilixConfig.getInstance().video.restartWhenCompleted && currentPlayable.isAd() == false) {
                loadPlaylist(playlist, rootPlayable);
                return true;
            }
            return playNextItemInPlaylist();
        } else if (event == VideoEvent.VIDEOVIEW_TABBED) {
            // A tap on an ad builds an AdClick payload and asks the handler chain to show a
            // dialog, using the UI manager's Yes/No dialog if no handler takes it. Nothing is
            // shown when the popup is disabled. A tap on content, or on an ad without a VAST
            // tracker, only resets the control-bar auto-hide.
            if (currentPlayable != null) {
                if (currentPlayable.isAd()) {
                    if (adManager != null) {
                        final String clickThrough = adManager.getClickThroughUrl();
                        // A missing click-through URL consumes the tap without opening anything.
                        if (clickThrough == null) {
                            AnvtLog.e(logTag, "Vast click through URL is null");
                            return true;
                        }
                        Bundle eventData = new Bundle();
                        eventData.putString("type", "AdClick");
                        eventData.putString("url", clickThrough);

                        if (JalvilixConfig.getInstance().ui.isAdClickPopupActive) {
                            // Inform event message router to show dialog. If it does not handle it,
                            // the player UI manager shows a Yes/No dialog
                            if (!dispatchToHandlers(AnalyticsConstants.PlayerEvent.SHOW_CLICKTHROUGH_DIALOG, eventData)) {
                                playerUIManager.showYesNoDialog("Would you like to get more information?", eventData);
                            }
                        }
                    } else {
                        playerUIManager.resetAutoHide();
                    }
                } else {
                    playerUIManager.resetAutoHide();
                }
            }
        } else if (event == VideoEvent.VIDEOVIEW_AD_ICON_DISAPLAYED) {
            AnvtLog.d(logTag, "VAST Icon displayed. Tracking view...");
            JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_VAST_ICON_DISPLAYED, null);
        }
        // This starts a separate if chain, so it is evaluated even after a branch above has run.
        // WHY_THIS_AD_CLICKED and CONTENT_STARTED are handled only here.
        if (event == VideoEvent.VIDEOVIEW_WHY_THIS_AD_CLICKED) {
            AnvtLog.d(logTag, "VAST Icon click URL: " + adManager.getIconClickThroughUrl());
            final String clickThrough = adManager.getIconClickThroughUrl();
            Bundle eventData = new Bundle();
            eventData.putString("type", "AdIconClick");
            eventData.putString("url", clickThrough);

            if (JalvilixConfig.getInstance().ui.isAdClickPopupActive) {
                // Inform event message router to show dialog. If it does not handle it,
                // the player UI manager shows a Yes/No dialog
                if (!dispatchToHandlers(AnalyticsConstants.PlayerEvent.SHOW_CLICKTHROUGH_DIALOG, eventData)) {
                    playerUIManager.showYesNoDialog("Would you like to get more information about why you're seeing this ad?", eventData);
                }
            }
        } else if (event == VideoEvent.STREAMINFO_CONTENT_STARTED) {
            // Marking the entry as content changes later checks that depend on isAd, such as seek
            // requests, play/pause toggling and getVideoStatus.
            if (currentPlayable != null) {
                this.currentPlayable.setAd(false);
            }
        }
        // Events handled above without an earlier return still report false, so the caller treats
        // them as not consumed.
        return false;
    }

    public synchronized boolean unmute() {
        if (this.mediaPlayerManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::unmute has failed. mediaPlayerManager not created");
            return false;
        }
        return this.mediaPlayerManager.unmute();
    }

    /**
     * Offers the event to handlers in constructor order and stops at the first that returns true.
     */
    private synchronized boolean dispatchToHandlers(AnalyticsConstants.PlayerEvent event, Bundle message) {
        for (AnalyticsConstants.EventHandler handler : eventHandlers) {
            if (handler.handleEvent(event, message)) {
                AnvtLog.d(logTag, String.valueOf(handler.getClass()) + " handled event: " + String.valueOf(event));
                return true;
            }
        }
        return false;
    }

    /**
     * Same first-true-wins rule as dispatchToHandlers, applied to the listener chain.
     */
    private synchronized boolean dispatchToListeners(VideoEvent event, Bundle message) {
        for (JalvilixVideoEventListener listener : eventListeners) {
            if (listener.onVideoEvent(event, message)) {
                AnvtLog.d(logTag, String.valueOf(listener.getClass()) + " handled event: " + String.valueOf(event));
                return true;
            }
        }
        return false;
    }

    /*
    * @param seconds seek position
    * @return true if seek event triggered
    * */
    public synchronized boolean requestSeek(long seconds) {
        // Validate playable now.
        if (currentPlayable == null || currentPlayable.isVod() == false || currentPlayable.isAd()) {
            AnvtLog.e(logTag, "Invalid playable for seek operation.");
            return false;
        }
        // Published as REQUEST_SEEK under the seekPosition key, which is the key the REQUEST_SEEK
        // branch of handleEvent reads.
        Bundle bundle = new Bundle();
        bundle.putLong("seekPosition", seconds);
        JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_SEEK, bundle);
        return true;
    }

    /**
     * Replaces the playlist and starts its first entry, returning the result of
     * playNextItemInPlaylist. With IMA active it also requests ads into the ad container and
     * clears adBreakActive and paused. Without IMA, a pause from before the call still applies to
     * the new list.
     */
    public synchronized boolean loadPlaylist(ArrayList<Playable> playlist, Playable rootPlayable) {
        // reset brings playlistIndex back to -1, so the first step lands on entry 0.
        reset(); // Reset is necessary before playlist load
        this.playlist = playlist;
        this.rootPlayable = rootPlayable;
        if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.dfp) && JalvilixConfig.getInstance().video.isImaSdkEnabled && imaAdsLoader != null) {
            imaAdsLoader.requestAds(adViewProvider.getAdViewGroup());
            adBreakActive = false;
            paused = false;
        }
        return playNextItemInPlaylist();
    }

    /**
     * Video resumes only outside an ad break. Components are told to resume in either case, in
     * list order.
     */
    @Override
    synchronized public void onResume() {
        if (!adBreakActive) {
            resumeVideo();
        }
        for (PlayerLifecycle component : sessionComponents) {
            component.onResume();
        }
    }

    /**
     * Shows the debug text through the caption display path of the UI manager.
     */
    public synchronized void printDebug(String debugInfo) {
        if (this.playerUIManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::printDebug has failed. playerUIManager not created");
            return;
        }
        this.playerUIManager.onCaptionText(debugInfo);
    }

    /**
     * Returns false when Chromecast support was not enabled, because no cast manager exists then.
     */
    public synchronized boolean sendCustomMessage(String message) {
        if (this.castManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::sendCustomMessage has failed. CastManager not created");
            return false;
        }
        return this.castManager.sendCustomMessage2(message);
    }

    /**
     * The new position is the player duration scaled by the percentage. For example, 25 with a
     * duration of 120000 gives 0.25 × 120000 = 30000. Values outside 0–100 are not clamped here.
     * Ads, live entries and a missing entry are rejected, as in requestSeek.
     */
    public synchronized boolean seekVideoPercent(int percent) {
        // Validate playable now.
        if (this.mediaPlayerManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::seekVideoPercent has failed. Media Player is not created");
            return false;
        }

        if (currentPlayable == null || currentPlayable.isVod() == false || currentPlayable.isAd()) {
            AnvtLog.e(logTag, "Invalid playable for seek operation.");
            return false;
        }
        Bundle bundle = new Bundle();
        float conversionRatio = ((float) percent) / 100;
        long newPosition = (long) (this.mediaPlayerManager.getDuration() * conversionRatio);
        bundle.putLong("seekPosition", newPosition);
        JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_SEEK, bundle);
        return true;
    }

    /**
     * Seeks the player directly and ignores its result. Unlike requestSeek, it also accepts ads
     * and live entries.
     */
    public synchronized boolean seekTo(long position) {
        if (currentPlayable == null) {
            AnvtLog.e(logTag, "Invalid playable for seek operation.");
            return false;
        }
        this.mediaPlayerManager.seekTo(position);
        return true;
    }

    public synchronized boolean setVolume(float percentage) {
        if (this.mediaPlayerManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::setVolume has failed. mediaPlayerManager not created");
            return false;
        }
        return this.mediaPlayerManager.setVolume(percentage);
    }

    /**
     * If the player refuses to stop, the list is kept and false is returned. Clearing replaces the
     * list with an empty one, so the next playlist step reports completion. With no media player,
     * the list can still be cleared.
     */
    synchronized public boolean stopVideo(boolean shouldClearList) {
        if (mediaPlayerManager != null) {
            if (!mediaPlayerManager.stop2()) {
                AnvtLog.e(logTag, "Stop video has failed");
                return false;
            }
        }
        if (shouldClearList) {
            this.playlist = new ArrayList<>();
        }

        return true;
    }

    /**
     * Goes through pause() so the paused flag is set, then tells each component in list order.
     */
    @Override
    synchronized public void onPause() {
        this.pause();
        for (PlayerLifecycle component : sessionComponents) {
            component.onPause();
        }
    }

    public synchronized double getStreamTimeFromContentTime(double value) {
        if (this.mediaPlayerManager == null) {
            AnvtLog.e(logTag, "JalvilixVideoSession::getStreamTimeFromContentTime has failed. mediaPlayerManager not created");
            return -1.0;
        }
        return this.mediaPlayerManager.getPlaybackSpeed(value);
    }

    /**
     * Prepares the player for the current entry's URL. It returns true when the prepare request
     * was sent, or when exhausted URLs were reported as a non-retryable error. It returns false
     * when there is no entry or the player rejects the request. On success the control bar is
     * switched to VOD or live mode.
     */
    private boolean playNextBlock(Bundle message) {
        boolean ret = false;
        AnvtLog.d(logTag, "playNextBlock()");
        if (currentPlayable == null) {
            AnvtLog.d(logTag, "playNextBlock fails, session closed. Cannot play next segment."
                    + (currentPlayable == null ? true : false) + " Thread ID " + Thread.currentThread().getId());
            return false;
        }

        AnvtLog.d(logTag, "playNextBlock: Is Ad: " + currentPlayable.isAd() + " isVOD: " + currentPlayable.isVod());

        // The entry's URL index is updated before the URL is read. A null result is reported below
        // as a non-retryable VIDEO_PLAYBACK_ERROR.
        currentPlayable.updatePlayURLIndex();
        URL nextPlayURL = currentPlayable.getCurrentPlayURL();

        if (nextPlayURL == null) {
            if (message == null)
                message = new Bundle();
            // Marking the error non-retryable makes the VIDEO_PLAYBACK_ERROR branch stop for VOD
            // content instead of calling back here.
            message.putBoolean("canRetry", false);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, message);
            return true;
        }

        // Set just before prepare2, so loadingDelay on VIDEO_PREPARED covers the preparation.
        loadStartTime = System.currentTimeMillis();
        playerUIManager.showSpinningWheel();
        AnvtLog.d(logTag, "Playing next video: " + nextPlayURL + " ");
        if (this.mediaPlayerManager.prepare2(currentPlayable) == false)  // Prepare request is sent to asynchronous code
        {
            if (message == null)
                message = new Bundle();
            message.putBoolean("canRetry", false);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, message);
            return ret;
        }
        // Checked again after prepare2, and a null entry returns false before the control bar is
        // touched.
        if (currentPlayable == null)
            return ret;

        if (currentPlayable.isVod()) {
            this.playerUIManager.setPlaybackMode(JalvilixControlBarUI.Mode.VOD);
        } else {
            this.playerUIManager.setPlaybackMode(JalvilixControlBarUI.Mode.LIVE);
        }
        return true;
    }

    /**
     * Pauses and closes the old player and swaps the new one into the component list. It then
     * steps the index back by one so playNextItemInPlaylist replays the same entry. For example,
     * playing index 2 becomes 1 and is advanced back to 2 on the new player.
     */
    private void switchMediaPlayer(MediaPlayerAbstraction newPlayer) {
        mediaPlayerManager.pause2();
        mediaPlayerManager.close();
        // The old player is removed before the new one is added, so only the new player receives
        // later lifecycle calls.
        sessionComponents.remove(mediaPlayerManager);
        mediaPlayerManager = newPlayer;
        sessionComponents.add(newPlayer);
        playlistIndex--;
        if (playlist != null) {
            playNextItemInPlaylist();
        }
    }

    /**
     * Always overwrites the current entry's details in the message, curIsAd included. The session
     * handles some events itself, then offers the event to the handler chain, and acts on
     * REQUEST_SEEK only if no handler consumed it. The early returns below skip the chain
     * entirely.
     */
    @Override
    synchronized public boolean handleEvent(AnalyticsConstants.PlayerEvent event, Bundle message) {
        if (isClosed()) {
            AnvtLog.e(logTag, String.valueOf(JalvilixVideoSession.class) + " is called after being closed. " + String.valueOf(event));
            return false;
        }

        if (currentPlayable != null) {
            message.putBoolean("curIsAd", currentPlayable.isAd());
            message.putBoolean("curIsVod", currentPlayable.isVod());
            message.putBundle("extra", currentPlayable.getExtraInfo());
            message.putSerializable("uuid", currentPlayable.getID());
            if (currentPlayable.getVast() != null) {
                message.putString("adID", currentPlayable.getVast().getAdID());
                message.putString("adTitle", currentPlayable.getVast().getAdTitle());
            }
        }
        if (event == AnalyticsConstants.PlayerEvent.LOAD_REQUESTED) {
            // The token is kept for Chromecast verification and the custom cast payload.
            this.videoToken = message.getString("videoToken");
        } else if (event == AnalyticsConstants.PlayerEvent.EVENT_STREAM_BEACON) {
            // Beacon and stream-time data are forwarded only while playing. In any other state the
            // event is consumed here, so no handler sees it.
            if (this.mediaPlayerManager.getState() != MediaPlayerAbstraction.PlayerState.Playing) {
                return true;
            }

            JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.NEW_BEACON_INFO, "Beacon data: " + message.toString(), message);
        } else if (event == AnalyticsConstants.PlayerEvent.EVENT_STREAM_TIME) {
            if (this.mediaPlayerManager.getState() != MediaPlayerAbstraction.PlayerState.Playing) {
                return true;
            }
            JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.NEW_STREAM_TIME_INFO, "Current Stream Time: " + message.toString(), message);
        } else if (event == AnalyticsConstants.PlayerEvent.EVENT_AD_FREE_POD) {
            // Drop the leading ads of the playlist
            Iterator<Playable> iterator = playlist.iterator();
            // Drops ads from the front of the list only. For example, [ad, ad, content, ad]
            // becomes [content, ad].
            while (iterator.hasNext()) {
                if (iterator.next().isAd()) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        } else if (event == AnalyticsConstants.PlayerEvent.EVENT_DIALOG_DISMISSED) {
            // Only a positive answer in the YesNo dialog with a type and a URL opens anything, and
            // only while the ad web view is enabled. A missing URL or a disabled web view returns
            // false before the handler chain.
            String id = message.getString("id");
            if ((id != null) && (id.equalsIgnoreCase("YesNo"))) {
                String type = message.getString("type");
                if ((type != null) && (message.getBoolean("isPositive"))) {
                    String url = message.getString("url");
                    if (url == null) {
                        return false;
                    } else {
                        if (JalvilixConfig.getInstance().ui.isAdWebViewEnabled == false)
                            return false;

                        // The matching VAST click event is published before the URL is opened.
                        if (type.equalsIgnoreCase("AdClick")) {
                            JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_VAST_CLICKED, message);
                        } else if (type.equalsIgnoreCase("AdIconClick")) {
                            JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_VAST_ICON_CLICKED, message);
                        }

                        openUrl(url);
                    }

                }
            }
        } else if (event == AnalyticsConstants.PlayerEvent.UPDATE_PLAY_PAUSE_ICON) {
            // The icon follows the engine's actual state rather than any flag kept in the session.
            this.playerUIManager.setPlayIcon(this.mediaPlayerManager.getState() == MediaPlayerAbstraction.PlayerState.Playing); // Get status from playback engine
        } else if (event == AnalyticsConstants.PlayerEvent.REQUEST_TOGGLE_PP) {
            // Ads are never toggled here. A player in error reloads just the current entry, with
            // its error record reset and rootPlayable kept. Otherwise a playing player is paused
            // and any other state is resumed.
            if (currentPlayable == null)
                return false;

            if (currentPlayable.isAd())
                return false;
            // Toggle between play and pause
            // If the player is in error, the current playable is reloaded
            if (mediaPlayerManager.inError) {
                ArrayList<Playable> item = new ArrayList<Playable>();
                currentPlayable.resetErrorRecord();
                item.add(currentPlayable);
                loadPlaylist(item, rootPlayable);
            } else if (mediaPlayerManager.getState() == MediaPlayerAbstraction.PlayerState.Playing) {
                mediaPlayerManager.pause2();
            } else {
                mediaPlayerManager.resume2();
            }
        } else if (event == AnalyticsConstants.PlayerEvent.EVENT_JALVILIX_STREAM_METADATA_CHANGED) {
            // Stays null when the message carries no session ID.
            this.jalvilixSessionId = message.getString("jalvilixSessionID", null);
        }

        // Handlers see the event only after the session's own processing above.
        if (dispatchToHandlers(event, message)) {
            return true;
        }

        // Seeks are ignored during ads or when the duration is below 1. For example, with a
        // duration of 60000, a seekPosition of 30000 seeks, while 60000 or more advances to the
        // next playlist entry. A negative position does nothing.
        if (event == AnalyticsConstants.PlayerEvent.REQUEST_SEEK) {
            long seekPosition = message.getLong("seekPosition");
            long duration = mediaPlayerManager.getDuration();

            if (currentPlayable == null || duration < 1 || currentPlayable.isAd()) {
                return false; // Skip Seek inside the ad. or where duration is invalid
            }
            if ((duration > 0) && (seekPosition >= 0)) {
                if (seekPosition < duration) {
                    this.mediaPlayerManager.seekTo(seekPosition);
                } else {
                    playNextItemInPlaylist();
                }
            }
        }
        return false;
    }

    /**
     * Counters of the current ad pod, filled from STREAMINFO_AD_STARTED and read only by
     * getVideoStatus.
     */
    private class AdPodInfo {
        int numAds;
        int adIndex;
        long adPodDur;
    }
}
