/*
 * Forwards ad playback from the player to a Moat ReactiveVideoTracker, and does all tracker work
 * on the main thread. onVideoEvent and handleEvent keep ad position state and post MoatMessage
 * codes, with Bundle payloads, to a main-looper Handler. Its handleMessage creates the tracker,
 * starts and stops tracking, dispatches ad events and sets volume. Each ad start posts tracker
 * creation, then start of tracking, then the ad start event; the handler runs messages in posting
 * order, so the tracker exists before the events that use it. attachUi supplies the surface view
 * passed to trackVideoAd; it stays null until then.
 */
package com.jalvilix.androidsdk.analytics2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.player.JalvilixSurfaceView;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.moat.analytics.mobile.nbz.MoatAdEvent;
import com.moat.analytics.mobile.nbz.MoatAdEventType;
import com.moat.analytics.mobile.nbz.MoatFactory;
import com.moat.analytics.mobile.nbz.ReactiveVideoTracker;
import com.moat.analytics.mobile.nbz.ReactiveVideoTrackerPlugin;

import java.util.HashMap;

public class MoatManager extends AnalyticsManager2 {

    private static final String TAG = "MoatManager";
    /**
     * Created and used only on the handler's thread; each ad start replaces it with a new tracker.
     */
    private ReactiveVideoTracker moatTracker;
    /**
     * Bound to the main looper, so its messages run there in the order they were posted.
     */
    private Handler handler;
    private MappingHolder mappingData = new MappingHolder();
    private boolean inAd = false;
    /**
     * Cleared at each ad start so that the next playhead tick becomes the anchor.
     */
    private boolean positionAnchored = false;
    /**
     * Playhead at the first tick of the current ad; adPositionMs is the offset from it.
     */
    private long anchorMs = 0;
    private long adPositionMs = 0;
    /**
     * Ad length in milliseconds, from the ad start's dur in seconds.
     */
    private int adDurationMs = 0;
    /**
     * Read once at construction; every tracker created later uses it.
     */
    private String partnerCode;
    private JalvilixSurfaceView surfaceView;
    private final ExperienceDataResolver helper;

    public MoatManager() {
        partnerCode = JalvilixConfig.getInstance().moat.getParam(JalvilixConfig.MoatParam.partnerCode.toString());
        helper = ExperienceDataResolver.getInstance();
        createHandler();
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String s, Bundle bundle) {
        if (event == DataEvent.VIDEO_LOAD_SUCCESS){
            resetState();
        }
        return false;
    }

    @Override
    public boolean onVideoEvent(VideoEvent event, Bundle bundle) {
        if (event == VideoEvent.STREAMINFO_AD_STARTED){
            adPositionMs = 0;
            // E.g. a dur of 15 gives 15000 ms; a missing dur gives 0.
            adDurationMs = (bundle.getInt("dur") * 1000);
            positionAnchored = false;
            // initialize moat tracker
            handler.obtainMessage(MoatMessage.InitializeTracker.ordinal()).sendToTarget();

            // Loaded before StartAdTracking is posted, so that message hands this ad's mappings to
            // the tracker.
            mappingData.loadMappings();

            final Bundle trackerData = new Bundle();
            trackerData.putInt("adDurationInMS", adDurationMs);
            handler.obtainMessage(MoatMessage.StartAdTracking.ordinal(), trackerData).sendToTarget();
            handler.obtainMessage(MoatMessage.AdVideoStart.ordinal()).sendToTarget();
            inAd = true;
        } else if (event == VideoEvent.STREAMINFO_CONTENT_STARTED){
            inAd = false;
        } else if (event == VideoEvent.VIDEO_PLAYHEAD){
            long newPos;
            // ots takes precedence over ts when both are present.
            if (bundle.containsKey("ots")){
                newPos = bundle.getLong("ots");
            } else {
                newPos = bundle.getLong("ts");
            }
            // The first tick of each ad sets the anchor, e.g. an anchor of 120000 and a later tick
            // at 125000 give an adPositionMs of 5000. The offset keeps updating outside ads too.
            if (inAd && !positionAnchored){
                anchorMs = newPos;
                positionAnchored = true;
            }
            adPositionMs = newPos - anchorMs;
        } else if (event == VideoEvent.VIDEO_PAUSED){
            if (inAd){
                final Bundle playerData = new Bundle();
                // Narrowed to int because the handler reads it with getInt.
                playerData.putInt("adPositionMS", (int)adPositionMs);
                handler.obtainMessage(MoatMessage.AdPaused.ordinal(), playerData).sendToTarget();
            }
        } else if(event == VideoEvent.VIDEO_RESUMED){
            if (inAd){
                final Bundle playerData = new Bundle();
                playerData.putInt("adPositionMS", (int)adPositionMs);
                handler.obtainMessage(MoatMessage.AdPlaying.ordinal(), playerData).sendToTarget();
            }
        } else if (event == VideoEvent.VIDEO_ENDED){
            if (inAd) {
                final Bundle playerData = new Bundle();
                playerData.putInt("adPositionMS", (int)adPositionMs);
                // if ad was stopped before completion, track stop event
                if (Math.abs(adPositionMs - adDurationMs) <= 200) {
                    handler.obtainMessage(MoatMessage.AdVideoComplete.ordinal(), playerData).sendToTarget();
                } else {
                    handler.obtainMessage(MoatMessage.AdStopped.ordinal(), playerData).sendToTarget();
                }
                handler.obtainMessage(MoatMessage.StopAdTracking.ordinal()).sendToTarget();
            }
        } else if(event == VideoEvent.VIDEO_MUTED){
            // Mute, unmute and volume messages are posted whether or not an ad is playing; the
            // handler skips them while no tracker exists.
            handler.obtainMessage(MoatMessage.MuteVolume.ordinal()).sendToTarget();
        } else if(event == VideoEvent.VIDEO_UNMUTED){
            handler.obtainMessage(MoatMessage.UnmuteVolume.ordinal()).sendToTarget();
        } else if(event == VideoEvent.VIDEO_VOLUME_CHANGED && bundle.containsKey("volume")){
            final Bundle playerData = new Bundle();
            playerData.putFloat("volume", bundle.getFloat("volume"));
            handler.obtainMessage(MoatMessage.SetVolume.ordinal(), playerData).sendToTarget();
        }
        return false;
    }

    /**
     * Runs on each video load; adDurationMs and the tracker are left as they are.
     */
    private void resetState(){
        inAd = false;
        anchorMs = 0;
        adPositionMs = 0;
        positionAnchored = false;
    }

    private void createHandler() {
        final Looper mainLooper = Looper.getMainLooper();
        handler = new Handler(mainLooper) {
            @Override
            public void handleMessage(Message msg) {
                final int msgType = msg.what;
                final Bundle data;
                // Only some messages carry a Bundle, and only those branches read data.
                if (msg.obj != null) {
                    data = (Bundle) msg.obj;
                } else {
                    data = null;
                }

                if (MoatMessage.InitializeTracker.matches(msgType)) {
                    MoatFactory factory = MoatFactory.create();
                    // Replaces any previous tracker, using the partner code read at construction.
                    moatTracker = (ReactiveVideoTracker) factory.createCustomTracker(new ReactiveVideoTrackerPlugin(partnerCode));
                } else if (MoatMessage.StartAdTracking.matches(msgType)) {
                    int adDur = data.getInt("adDurationInMS");

                    if (moatTracker != null) {
                        moatTracker.trackVideoAd(mappingData.mappingMap, adDur, surfaceView);
                    }
                } else if (MoatMessage.StopAdTracking.matches(msgType)) {
                    if (moatTracker != null) {
                        moatTracker.stopTracking();
                    }
                } else if (MoatMessage.AdVideoFirstQuartile.matches(msgType)) {
                    dispatchAdEvent(data.getInt("adPositionMS"), MoatAdEventType.AD_EVT_FIRST_QUARTILE);
                } else if (MoatMessage.AdVideoMidpoint.matches(msgType)) {
                    dispatchAdEvent(data.getInt("adPositionMS"), MoatAdEventType.AD_EVT_MID_POINT);
                } else if (MoatMessage.AdVideoThirdQuartile.matches(msgType)) {
                    dispatchAdEvent(data.getInt("adPositionMS"), MoatAdEventType.AD_EVT_THIRD_QUARTILE);
                } else if (MoatMessage.AdVideoComplete.matches(msgType)) {
                    dispatchAdEvent(data.getInt("adPositionMS"), MoatAdEventType.AD_EVT_COMPLETE);
                } else if (MoatMessage.AdPaused.matches(msgType)) {
                    dispatchAdEvent(data.getInt("adPositionMS"), MoatAdEventType.AD_EVT_PAUSED);
                } else if (MoatMessage.AdPlaying.matches(msgType)) {
                    dispatchAdEvent(data.getInt("adPositionMS"), MoatAdEventType.AD_EVT_PLAYING);
                } else if (MoatMessage.AdVideoStart.matches(msgType)) {
                    // Start is always reported at position 0.
                    dispatchAdEvent(0, MoatAdEventType.AD_EVT_START);
                } else if (MoatMessage.AdStopped.matches(msgType)) {
                    dispatchAdEvent(data.getInt("adPositionMS"), MoatAdEventType.AD_EVT_STOPPED);
                }else if (MoatMessage.MuteVolume.matches(msgType)) {
                    if (moatTracker != null) {
                        moatTracker.setPlayerVolume(MoatAdEvent.VOLUME_MUTED);
                    }
                }else if (MoatMessage.UnmuteVolume.matches(msgType)) {
                    if (moatTracker != null) {
                        moatTracker.setPlayerVolume(MoatAdEvent.VOLUME_UNMUTED);
                    }
                }else if (MoatMessage.SetVolume.matches(msgType)) {
                    if (moatTracker != null) {
                        // The player's float volume is widened to the double the tracker takes.
                        moatTracker.setPlayerVolume((double)data.getFloat("volume"));
                    }
                }
            }
        };
    }

    @Override
    public void attachUi(JalvilixPlayerUI player) {
        // Must run before an ad starts for trackVideoAd to receive a surface view.
        surfaceView = player.player.getSurfaceView();
    }

    /**
     * A position of -1 builds the event without a playhead position. Events that arrive while no
     * tracker exists are logged but not dispatched.
     */
    private void dispatchAdEvent(int currentAdPosition, MoatAdEventType event){
        AnvtLog.d(TAG, "Tracking MoatAdEvent: " + event.toString() + " at " + currentAdPosition + "ms");
        final MoatAdEvent adEvent;
        if (currentAdPosition == -1) {
            adEvent = new MoatAdEvent(event);
        } else {
            adEvent = new MoatAdEvent(event, Integer.valueOf(currentAdPosition));
        }
        if (moatTracker != null) {
            moatTracker.dispatchEvent(adEvent);
        }
    }

    /**
     * Ordinals are the Message.what codes, both when posting and in matches, so both sides agree
     * on the number for each constant.
     */
    private enum MoatMessage {

        InitializeTracker,
        StartAdTracking,
        AdVideoFirstQuartile,
        AdVideoMidpoint,
        AdVideoThirdQuartile,
        AdVideoComplete,
        AdPaused,
        AdPlaying,
        AdVideoStart,
        AdStopped,
        StopAdTracking,
        MuteVolume,
        UnmuteVolume,
        SetVolume;

        public boolean matches(final int code) {
            return this.ordinal() == code;
        }
    }

    private class MappingHolder {

        /**
         * Null until the first loadMappings, and never null after it.
         */
        private HashMap<String, String> mappingMap;

        /**
         * Keeps the previous ad's map when no mapping data is configured, and falls back to an
         * empty map when the resolver returns null.
         */
        public void loadMappings() {
            if (JalvilixConfig.getInstance().moat.mMappingData != null) {
                mappingMap = helper.resolve(JalvilixConfig.getInstance().moat.mMappingData);
            }
            if (mappingMap == null) {
                mappingMap = new HashMap<>();
            }
        }
    }

    @Override
    public boolean handleEvent(PlayerEvent event, Bundle data) {
        // Quartile events report the current adPositionMs without checking inAd.
        if (event == PlayerEvent.EVENT_AD_25_PERCENT){
            final Bundle playerData = new Bundle();
            playerData.putInt("adPositionMS", (int)adPositionMs);
            handler.obtainMessage(MoatMessage.AdVideoFirstQuartile.ordinal(), playerData).sendToTarget();
        } else if (event == PlayerEvent.EVENT_AD_50_PERCENT){
            final Bundle playerData = new Bundle();
            playerData.putInt("adPositionMS", (int)adPositionMs);
            handler.obtainMessage(MoatMessage.AdVideoMidpoint.ordinal(), playerData).sendToTarget();
        } else if (event == PlayerEvent.EVENT_AD_75_PERCENT){
            final Bundle playerData = new Bundle();
            playerData.putInt("adPositionMS", (int)adPositionMs);
            handler.obtainMessage(MoatMessage.AdVideoThirdQuartile.ordinal(), playerData).sendToTarget();
        } else if (event == PlayerEvent.EVENT_AD_COMPLETE) {
            final Bundle playerData = new Bundle();
            // The position is sent only when it is within 200 ms of the duration; otherwise -1
            // makes dispatchAdEvent leave the position out.
            if (Math.abs((adPositionMs - adDurationMs)) <= 200){
                playerData.putInt("adPositionMS", (int)adPositionMs);
            } else {
                playerData.putInt("adPositionMS", -1);
            }
            AnvtLog.d(TAG, "AdVideoComplete is reached, currentAdPosition is " + adPositionMs);
            handler.obtainMessage(MoatMessage.AdVideoComplete.ordinal(), playerData).sendToTarget();
            // Tracking stops right after completion, on the same queue, so the complete event is
            // dispatched first.
            handler.obtainMessage(MoatMessage.StopAdTracking.ordinal()).sendToTarget();
        }

        return false;
    }
}
