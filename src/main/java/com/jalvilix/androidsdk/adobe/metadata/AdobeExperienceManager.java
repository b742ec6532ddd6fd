/*
 * Turns player, data and analytics callbacks into Adobe Media tracking calls. onDataEvent,
 * onVideoEvent and handleEvent copy values from the incoming bundles into shared state objects,
 * then emit internal AdobeEvent values. Every tracker call except playhead updates goes through
 * fireEvent, which drops events until a session is loaded and while no tracker exists. A session
 * opens with VIDEO_LOAD, then runs chapters and ad breaks bracketed by start and complete events,
 * and ends with completion or unload; finishCurrentEvent closes any open chapter, ad or break
 * before the next one begins. The constructor registers the extensions and creates the tracker,
 * and stop or any VIDEO_ERROR drops the tracker one second later on the main thread.
 */
package com.jalvilix.androidsdk.adobe.metadata;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Assurance;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.Media;
import com.adobe.marketing.mobile.MediaTracker;
import com.adobe.marketing.mobile.MobileCore;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.player.ExoMediaPlayer;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdobeExperienceManager extends AnalyticsManager2 {
    private static final String TAG = "AdobeExperienceManager";
    /**
     * Created only in initialize, which runs from the constructor, and set to null by
     * releaseTrackerIfActive. Once it is null, fireEvent and the playhead update both skip their
     * tracker calls for the rest of this instance's life.
     */
    private MediaTracker tracker;
    /**
     * Wall-clock millis at which a live stream started waiting for program metadata; 0 means no
     * wait is pending. NEW_PROGRAM_METADATA clears it and VIDEO_PLAYHEAD checks it against the
     * lookup timeout.
     */
    private long metadataStartTime;
    /**
     * Last timed-metadata payload from EVENT_NEW_METADATA, decoded from bytes with the platform
     * default charset.
     */
    private String metadata;
    /**
     * Recomputed on every VIDEO_PLAYHEAD and also decides whether the tracker receives the new
     * playhead.
     */
    boolean playheadChanged = false;
    /**
     * Raw position in seconds from the previous playhead sample, which is compared against the
     * last value pushed into video.playhead.
     */
    double lastPlayhead = 0.0;

    private VideoState state;
    private final DefaultAdobeExperienceMetadataManager metadataBuilder;
    private AdobeConfig config;
    private VideoInfo video;
    private AdInfo ad;

    private QoeInfo qoe;
    private ChapterInfo chapter;

    {
        // Instance initializers run before the constructor body, so config already holds the
        // configured values when initialize reads adobeAppId, griffonUrl and debugLevel.
        state = new VideoState();
        metadataBuilder = new DefaultAdobeExperienceMetadataManager();
        config = new AdobeConfig();
        video = new VideoInfo();
        ad = new AdInfo();
        qoe = new QoeInfo();
        chapter = new ChapterInfo();
    }

    public AdobeExperienceManager() {
        super();
        initialize();
    }

    /**
     * Runs as the MobileCore.start callback, so the app ID is configured only after all extensions
     * registered in initialize have started; the Assurance session opens only when a griffonUrl is
     * configured.
     */
    private void onMobileCoreStarted(final Object data) {
        MobileCore.configureWithAppID(this.config.adobeAppId);
        if (this.config.griffonUrl != null) {
            Assurance.startSession(this.config.griffonUrl);
        }
    }

    /**
     * Uses the adTitle value when the key is present, even if that value is null. Otherwise the ad
     * ID stands in as the title, and it becomes "NA" when no ID key exists either.
     */
    private String getAdTitle(Bundle bundle) {
        if (bundle.containsKey("adTitle"))
            return bundle.getString("adTitle", "NA");

        return resolveAdId(bundle);
    }

    /**
     * Does nothing when the bundle lacks videoJson. A type of "2" marks a live stream with
     * duration -1, and any other type is VOD with the integer duration, which is 0 if absent. If
     * def_title or upload_id is missing, getString throws and the exception is caught after the
     * fields set so far were already changed.
     */
    private void parseVideoJson(Bundle bundle) {
        if (bundle.containsKey("videoJson")) {
            try {
                final String videoJSON = bundle.getString("videoJson");
                if (videoJSON == null) {
                    video.duration = 0d;
                    video.isVod = bundle.getBoolean("isVod", true);
                } else {
                    JSONObject videoJsonObject = new JSONObject(bundle.getString("videoJson"));
                    video.duration = 0D;
                    video.title = videoJsonObject.getString("def_title");
                    video.uploadId = videoJsonObject.getString("upload_id");
                    if (videoJsonObject.optString("video_type").equalsIgnoreCase("2")) {
                        video.isVod = false;
                        video.duration = -1D;
                    } else {
                        video.isVod = true;
                        video.duration = Double.valueOf((double) videoJsonObject.optInt("duration"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Handler is bound to the main looper, so releaseTracker runs on the main thread about one
     * second after this call, whatever thread called it.
     */
    private synchronized void scheduleTrackerRelease() {
        new Handler(Looper.getMainLooper()).postDelayed(AdobeExperienceManager.this::releaseTracker, 1000L);
    }

    /**
     * A loaded session is completed and then unloaded before the reference is dropped, because
     * fireEvent needs a non-null tracker to send those final events.
     */
    private void releaseTrackerIfActive() {
        if (tracker != null) {
            if (state.loaded) {
                fireVideoComplete();
                fireVideoUnload2();
            }
            tracker = null;
        }
    }

    /**
     * Closes whatever the session has open, in this order: a PLAY if none was sent yet, then the
     * chapter, then the ad, then the ad break. The break is closed only when content has marked it
     * pending. pendingAdBreakEnd is cleared whether or not the break-complete was sent.
     */
    private void finishCurrentEvent() {
        if (state.loaded) {

            AnvtLog.d(TAG, "AdobeExperience: IsChapter: " + state.isChapter + "\tisAd: " + state.isAd);
            if (!state.playStarted) {
                fireEvent(AdobeEvent.PLAY);
                state.playStarted = true;
            }

            if (state.isChapter) {
                fireEvent(AdobeEvent.CHAPTER_COMPLETE);
            }

            if (state.isAd) {
                fireEvent(AdobeEvent.AD_COMPLETE);
            }

            if (state.inAdBreak && state.pendingAdBreakEnd) {
                fireEvent(AdobeEvent.AD_BREAK_COMPLETE);
            }
            state.pendingAdBreakEnd = false;
        } else {
            AnvtLog.e(TAG, "finishCurrentEvent before video load");
            return;
        }
    }

    /**
     * Also requires a loaded session and a tracker, which fireEvent checks again; the ad data sent
     * comes from the ad fields set just before this call.
     */
    private void fireAdStart() {
        if (state.loaded) {
            if (tracker != null) {
                fireEvent(AdobeEvent.AD_START);
            } else {
                AnvtLog.d(TAG, "AdobeExperience event: AD_START is not fired. AdobeExperience library not initialized.");
            }
        } else {
            AnvtLog.e(TAG, "fireAdStart before video load");
            return;
        }
    }

    /**
     * A chapter that is still marked open blocks a new one. EVENT_SEEK_STARTED can clear that mark
     * without a CHAPTER_COMPLETE when the seek crosses blocks.
     */
    private void fireChapterStart() {
        if (state.isChapter) {
            AnvtLog.e(TAG, "Chapter has already started. Cannot fire chapter start");
            return;
        }

        if (tracker != null) {
            finishCurrentEvent();
            fireEvent(AdobeEvent.CHAPTER_START);
        } else {
            AnvtLog.d(TAG, "AdobeExperience event: CHAPTER_START is not fired because vplugin is not initialized yet");
        }
    }

    /**
     * Sends completion but keeps the session loaded, so a later unload or resetAll still ends the
     * session.
     */
    private void fireVideoComplete() {
        if (state.loaded) {
            finishCurrentEvent();
            fireEvent(AdobeEvent.VIDEO_COMPLETE);
        }
    }

    /**
     * Marks the session loaded before firing so that later events pass fireEvent's loaded check. A
     * second call while already loaded is logged and ignored, so the timeout path and
     * handleMetadata can both call it.
     */
    private void fireVideoLoad2() {
        if (state.loaded) {
            AnvtLog.e(TAG, "fireVideoLoad() called event though video is already loaded!");
            return;
        }
        state.loaded = true;
        state.started = true;
        fireEvent(AdobeEvent.VIDEO_LOAD);
    }

    /**
     * state.loaded goes false before resetAll, so resetAll skips its own finish-and-unload branch
     * and only clears the state objects.
     */
    private void fireVideoUnload2() {
        if (!state.loaded) {
            AnvtLog.e(TAG, "fireVideoUnload() called but video not loaded yet!");
            return;
        }
        fireEvent(AdobeEvent.VIDEO_UNLOAD);
        state.loaded = false;
        resetAll();
    }

    /**
     * Only pauses the Mobile Core lifecycle; tracking state and the tracker are left as they are.
     */
    @Override
    public void reset() {
        MobileCore.lifecyclePause();
    }

    /**
     * Takes the Application from the global config's context reference and casts it; that context
     * must be an Application for the cast to succeed.
     */
    @Override
    public void start() {
        MobileCore.setApplication((Application) JalvilixConfig.getInstance().context.get());
        MobileCore.lifecycleStart(null);
    }

    @Override
    public void stop() {
        // The tracker is released after the delay, and a loaded session is completed and unloaded
        // first.
        scheduleTrackerRelease();
    }

    /**
     * The break's position is ad.podIndex and its start time is the current content playhead in
     * seconds, e.g. a mid-roll reached at 600.0 s with pod 2 gives index 2 and start 600.0.
     */
    private HashMap<String, Object> buildAdBreakData() {
        final String adbreakName = metadataBuilder.resolveFieldValue(JalvilixConfig.AdobeExperienceFields.adBreakName, ad.adName);
        final Long adbreakIndex = ad.podIndex;
        final Double adbreakPodSecondIndex = video.playhead;

        return Media.createAdBreakObject(adbreakName, adbreakIndex, adbreakPodSecondIndex);
    }

    /**
     * Ad position comes from seq for VOD or a running count for live; the duration is the bundle
     * value, or -1 for slate.
     */
    private HashMap<String, Object> buildAdData() {
        final String adName = metadataBuilder.resolveFieldValue(JalvilixConfig.AdobeExperienceFields.adName, ad.adName);
        final String adId = metadataBuilder.resolveFieldValue(JalvilixConfig.AdobeExperienceFields.adID, ad.adId);
        final Long adPosition = ad.position;
        final Double adDuration = ad.adDuration;

        return Media.createAdObject(adName, adId, adPosition, adDuration);
    }

    /**
     * Live chapters store duration -1, which is sent as 0.0; VOD durations pass through. For
     * example, a live chapter starting at 95.5 s is sent with length 0.0 and start 95.5.
     */
    private HashMap<String, Object> buildChapterData() {

        final String chapterName = metadataBuilder.resolveFieldValue(JalvilixConfig.AdobeExperienceFields.chapterName, chapter.title);
        final Long chapterPosition = chapter.chapterNumber;
        final Double currentIndex = chapter.duration;
        final Double startTime = chapter.startTime;
        final Double _currentIndex = (chapter.duration < 0) ? 0.0d : currentIndex;
        return Media.createChapterObject(chapterName, chapterPosition, _currentIndex, startTime);
    }

    /**
     * Live streams keep duration -1, which Math.max turns into 0 here, so the media object never
     * carries a negative length.
     */
    private HashMap<String, Object> buildVideoData() {
        final String videoName = metadataBuilder.resolveFieldValue(JalvilixConfig.AdobeExperienceFields.videoName, video.title);
        final String videoId = metadataBuilder.resolveFieldValue(JalvilixConfig.AdobeExperienceFields.videoID, video.uploadId);
        final String streamType = video.isVod
                ? "vod"
                : "live";
        final double duration = Math.max(video.duration, 0);
        final Media.MediaType mediaType = Media.MediaType.Video;

        AnvtLog.d(TAG, "getMediaObject: " + videoName + " " + videoId + " " + streamType + " " + duration);
        return Media.createMediaObject(videoName, videoId, duration, streamType, mediaType);
    }


    private void releaseTracker() {
        releaseTrackerIfActive();
    }

    /**
     * debugLevel is used as an index into LoggingMode's declared order, so it must be a valid
     * ordinal of that enum. Extensions are registered before MobileCore.start, and the Assurance
     * extension is registered only when a griffonUrl is configured.
     */
    private void initialize() {
        MobileCore.setApplication((Application) JalvilixConfig.getInstance().context.get());
        MobileCore.setLogLevel(LoggingMode.values()[config.debugLevel]);

        try {
            if (this.config.griffonUrl != null) {
                Assurance.registerExtension();
            }
            Media.registerExtension();
            Analytics.registerExtension();
            Identity.registerExtension();

            MobileCore.start(AdobeExperienceManager.this::onMobileCoreStarted);
        } catch (InvalidInitException e) {
            AnvtLog.d(TAG, e.toString());
        }
        // Runs even when MobileCore.start threw InvalidInitException, so a tracker is created
        // either way.
        tracker = Media.createTracker();
    }

    /**
     * Closes and ends any loaded session before clearing every state object, so a new load never
     * inherits flags, counters or titles from the previous video.
     */
    private void resetAll() {
        if (state.loaded) {
            finishCurrentEvent();
            fireVideoUnload2();
        }
        state.reset();
        video.reset();
        ad.reset();
        qoe.reset();
        chapter.reset();
    }

    /**
     * Each new program restarts ad pods at 0 and chapters at 1; a live CONTENT_STARTED then
     * increments the chapter to 2.
     */
    private void resetCounters() {
        ad.podIndex = 0;
        chapter.chapterNumber = 1L;
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent dataEvent, String videoPath, Bundle userData) {
        AnvtLog.d(TAG, "onDataEvent " + dataEvent + " " + userData);
        // The metadata builder sees every data event before this class updates its own state, so
        // its video, ad and chapter metadata reflect the same bundle.
        metadataBuilder.onDataEvent(dataEvent, videoPath, userData);

        if (dataEvent == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            // Any session still loaded from a previous video is completed and unloaded here before
            // the new one opens.
            resetAll();
            // Holds the load timestamp until VIDEO_STARTED turns it into the elapsed startup time.
            video.loadTime = new Date().getTime();

            parseVideoJson(userData);
            fireVideoLoad2();

        } else if (dataEvent == JalvilixGlobals.DataEvent.VIDEO_LOAD_FAILURE) {
            // VIDEO_ERROR passes fireEvent's loaded check, so a load failure is reported even
            // though no session was started.
            state.errorCode = ErrorType.LOAD_FAILURE.toString();
            fireEvent(AdobeEvent.VIDEO_ERROR);

        } else if (dataEvent == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            // Clearing the start time cancels the live metadata timeout, because real metadata has
            // arrived.
            metadataStartTime = 0L;
            handleMetadata(userData.getString("metaDataString"));

            ad.podIndex = 0;
        }

        return false;
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle userData) {
        if (videoEvent != JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD)
            AnvtLog.d(TAG, "onVideoEvent " + videoEvent + " " + userData);

        switch (videoEvent) {
            case STREAMINFO_ADPOD_STARTED:
                String adStitcherType = userData.getString("adStitcherType", "");

                // Only IMA-stitched pods send a PLAY here, if playback has not started, so an open
                // session exists before the ad break begins.
                if (adStitcherType.toLowerCase().equalsIgnoreCase("ima")) {
                    if (!state.started) {
                        fireEvent(AdobeEvent.PLAY);
                        state.started = true;
                    }
                }

                finishCurrentEvent();

                if (userData.containsKey("contentTS"))
                    video.playhead = userData.getDouble("contentTS"); //setting playhead to contenttimestamp

                ad.position = 0;
                // The bundle's index is zero-based, e.g. adPodIndex 0 gives podIndex 1. Without
                // the key the pod count just advances by one.
                if (userData.containsKey("adPodIndex"))
                    ad.podIndex = (long) userData.getInt("adPodIndex") + 1L;
                else
                    ad.podIndex += 1;

                // populate adName either for preroll, midroll or postroll
                String type = userData.getString("type");
                // Defaults to Pre-roll when type is missing or not midroll or postroll.
                ad.adName = "Pre-roll";
                if (type != null) {
                    if (type.equalsIgnoreCase("midroll"))
                        ad.adName = "Mid-roll";
                    else if (type.equalsIgnoreCase("postroll"))
                        ad.adName = "Post-roll";
                }
                // AD_BREAK_START is ignored while a break is already open, so repeated pod
                // notifications within one break send one start.
                fireEvent(AdobeEvent.AD_BREAK_START);
                break;

            case STREAMINFO_CONTENT_STARTED:
                ad.position = 0;
                // Set before finishCurrentEvent so that returning to content closes any open ad
                // break.
                state.pendingAdBreakEnd = true;
                int blockdur = userData.getInt("blockdur");

                finishCurrentEvent();
                if (video.isVod) {
                    // A VOD block with blockdur 0 falls back to the whole video length, e.g. a
                    // 1800 s video gives a chapter duration of 1800.0. Block 2 becomes chapter 3.
                    chapter.duration = (blockdur > 0) ? Double.valueOf((double) userData.getInt("blockdur")) : Double.valueOf((double) video.duration);
                    chapter.chapterNumber = (long) userData.getInt("block") + 1L;
                    chapter.startTime = userData.getInt("blockStartTime");
                } else {
                    // Live chapters have unknown length and just count upward from the last
                    // number, starting at the current playhead.
                    chapter.duration = -1d;
                    chapter.chapterNumber = chapter.chapterNumber + 1;
                    chapter.startTime = video.playhead;
                }

                fireChapterStart();
                break;

            case STREAMINFO_AD_STARTED:
                finishCurrentEvent();
                ad.adId = resolveAdId(userData);
                ad.adName = getAdTitle(userData);

                if (video.isVod) {
                    // seq is treated as possibly zero-based: 0 becomes position 1, while 1 or more
                    // is kept as given.
                    ad.position = (long) userData.getInt("seq");
                    if (ad.position < 1L) {
                        ad.position += 1L;
                    }
                } else {
                    ++ad.position;
                }

                ad.adDuration = userData.getDouble("duration", 0.0d);

                fireAdStart();
                break;

            case STREAMINFO_SLATE_STARTED:

                // The completes below run after finishCurrentEvent, so they fire only if a flag is
                // still set, e.g. AD_COMPLETE returns without clearing isAd when no break is open.
                finishCurrentEvent();
                ++ad.podIndex;
                ++ad.position;
                // Slate is reported as an ad of duration -1 in the next pod and position.
                ad.adDuration = -1.0d;

                if (state.isAd) {
                    fireEvent(AdobeEvent.AD_COMPLETE);
                } else if (state.isChapter) {
                    fireEvent(AdobeEvent.CHAPTER_COMPLETE);
                }

                fireAdStart();

                break;

            case VIDEO_BITRATE_CHANGED:
                qoe.bitrate = userData.getInt("bitrate");
                fireEvent(AdobeEvent.BITRATE_CHANGE);
                break;

            case VIDEO_PAUSED:
                // started is true while playing, since PLAY sets it and PAUSE clears it;
                // VIDEO_RESUMED uses the same flag to send PLAY only after a pause.
                if (state.started) {
                    fireEvent(AdobeEvent.PAUSE);
                }
                break;

            case VIDEO_RESUMED:
                if (!state.started) {
                    fireEvent(AdobeEvent.PLAY);
                }
                break;

            case VIDEO_BUFFERING_STARTED:
                fireEvent(AdobeEvent.BUFFER_START);
                break;

            case VIDEO_BUFFERING_COMPLETED:
                fireEvent(AdobeEvent.BUFFER_COMPLETE);

                // A seek started by REQUEST_SEEK is closed by whichever comes first: the end of
                // buffering or the next playhead tick.
                if (state.seeking) {
                    fireEvent(AdobeEvent.SEEK_COMPLETE);
                    state.seeking = false;
                }
                break;

            case VIDEO_PLAYBACK_ERROR:
                int playbackError = userData.getInt("err_what");
                // Error codes are matched against the player's RendererInitError ordinal;
                // fireEvent lowercases the name, e.g. MANIFEST_ERROR is sent as manifest_error.
                if (playbackError == ExoMediaPlayer.ErrorType.RendererInitError.ordinal())
                    state.errorCode = ErrorType.MANIFEST_ERROR.toString();
                else if (playbackError == -4) // player code for excessive buffering
                    state.errorCode = ErrorType.EXCESSIVE_BUFFERING.toString();
                else
                    state.errorCode = ErrorType.VIDEO_CRASH.toString();
                fireEvent(AdobeEvent.VIDEO_ERROR);
                break;

            case VIDEO_ENDED:
                // A natural end sends completion and keeps the session; a stop ends the session
                // without completion.
                if (!userData.getBoolean("isStopped", false)) {
                    fireVideoComplete();
                } else {
                    AnvtLog.d(TAG, "AdobeExperience unloading video.");
                    fireVideoUnload2();
                }
                break;

            case VIDEO_STARTED:
                // Becomes the startup time in ms, e.g. a load at 1000 and a start at 3500 leave
                // 2500, and BITRATE_CHANGE later sends this as 2 s.
                video.loadTime = (new Date().getTime() - video.loadTime);
                parseVideoJson(userData);

                if (!video.isVod) {
                    // Starts the wait for live program metadata; VIDEO_PLAYHEAD forces the session
                    // open if the wait runs past the timeout.
                    metadataStartTime = System.currentTimeMillis();
                }
                break;

            case VIDEO_PLAYHEAD:
                AnvtLog.d("PLAYHEAD", "Playhead " + userData);
                // the reported playhead is only refreshed when it is more than 0.8 s off the last position
                if (!video.isVod) {
                    // The check compares the stored playhead with the previous sample, so it lags
                    // by one tick. Starting from 0 with samples 0.5, 1.0 and 1.5, only the 1.5
                    // sample is stored.
                    playheadChanged = (Math.abs(video.playhead - lastPlayhead) > 0.8f);
                    if (playheadChanged) {
                        // Live ticks carry ts in ms, e.g. 12345 becomes 12.345 s.
                        video.playhead = userData.getLong("ts") / 1000D;
                        AnvtLog.d("PLAYHEADUPDATED", "Playhead " + video.playhead);
                    }
                    lastPlayhead = userData.getLong("ts") / 1000D;
                } else {
                    playheadChanged = (Math.abs(video.playhead - lastPlayhead) > 0.8f);
                    if (playheadChanged) {
                        video.playhead = userData.getLong("position") / 1000D;
                        AnvtLog.d("PLAYHEADUPDATED", "Playhead " + video.playhead);
                    }
                    // For VOD the duration is refreshed from every tick in ms, even when the
                    // playhead is not.
                    video.duration = userData.getLong("duration") / 1000D;
                    lastPlayhead = userData.getLong("position") / 1000D;
                }

                if (state.seeking) {
                    fireEvent(AdobeEvent.SEEK_COMPLETE);
                    state.seeking = false;
                }

                if (metadataStartTime != 0) {
                    // Once the configured metadata timeout passes with no metadata, the session
                    // and a chapter are started with default names, and the start time is zeroed
                    // so this runs once per wait.
                    if (System.currentTimeMillis() - metadataStartTime > JalvilixConfig.getInstance().video.metadataLookupTimeout) {
                        metadataStartTime = 0;
                        AnvtLog.d(TAG, "Metadata Lookup timeout occurred! Force starting HB Analytics");
                        fireVideoLoad2();
                        fireChapterStart();
                    }
                }

                // The tracker is told the playhead only when the value above was refreshed and a
                // tracker exists (it is null after a release).
                if (playheadChanged && tracker != null) {
                    tracker.updateCurrentPlayhead(video.playhead);
                }
                break;
        }
        return false;
    }
    /**
     * Any open chapter is closed before counters reset, so the new program's chapter is a separate
     * chapter. A missing event object stops processing after that reset, and no new chapter is
     * started.
     */
    private void handleMetadata(String metaDataString) {
        try {
            JSONObject metaDataJSONObject = new JSONObject(metaDataString);

            if (state.isChapter) {
                finishCurrentEvent();
            }

            resetCounters();

            JSONObject eventObject = metaDataJSONObject.optJSONObject("event");
            if (eventObject == null) {
                AnvtLog.e(TAG, "AdobeExperience is unable to parse event metadata ");
                return;
            }

            if (eventObject.has("def_title")) {
                chapter.title = eventObject.getString("def_title");
            }

            if (eventObject.has("upload_id")) {
                chapter.uploadId = eventObject.getString("upload_id");
            }

            if (eventObject.has("ts_broadcast_start") && eventObject.has("ts_broadcast_end")) {
                String startTime = eventObject.optString("ts_broadcast_start");
                String endTime = eventObject.optString("ts_broadcast_end");

                try {
                    // Both timestamps must be whole numbers. The duration is their difference in
                    // whatever unit they carry, e.g. 1000 and 4600 give 3600.0; a parse failure
                    // keeps the earlier duration.
                    Long chapterStartTime = Long.parseLong(startTime);
                    Long chapterEndTime = Long.parseLong(endTime);

                    if (chapterStartTime != null && chapterEndTime != null) {
                        Long difference = chapterEndTime - chapterStartTime;
                        chapter.duration = Double.valueOf((double) difference); //setting duration
                    }

                } catch (NumberFormatException exception) {
                    AnvtLog.d(TAG, exception.toString());
                }

            }

            // Metadata can arrive before the load event, in which case it opens the session
            // itself.
            if (!state.loaded) {
                fireVideoLoad2();
            }
            fireChapterStart();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the flag and sends no CHAPTER_COMPLETE, so the next content start can open a
     * chapter while the previous one was never completed.
     */
    private synchronized void clearChapterStarted(boolean isClear) {
        AnvtLog.d(TAG, "AdobeExperience clear event states: " + isClear);
        if (isClear) {
            state.isChapter = false;
        }
    }

    @Override
    public boolean handleEvent(AnalyticsConstants.PlayerEvent playerEvent, Bundle userData) {

        if (playerEvent != AnalyticsConstants.PlayerEvent.REQUEST_CC_PRINT_TO_TEXTBOX) {
            AnvtLog.d(TAG, "onInternalEvent " + playerEvent + " " + userData);
        }

        switch (playerEvent) {
            case EVENT_INCOMING_VAST_AD:
                if (!video.isVod) {
                    // For live streams only, the VAST duration is kept and used by the next ad
                    // start; VOD takes the duration from STREAMINFO_AD_STARTED instead.
                    ad.adDuration = userData.getDouble("duration", 0);
                }
                break;

            case EVENT_USER_DATA:
                String userDataString = userData.getString("userData");
                if (userDataString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(userDataString);
                        // Only the heartbeat object is kept; if it is absent, optJSONObject yields
                        // null and replaces any earlier extra metadata.
                        metadataBuilder.extraMetadata = jsonObject.optJSONObject("heartbeat");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case EVENT_NEW_METADATA:
                byte[] nId3Metadata = userData.getByteArray("metadata");
                if (nId3Metadata != null) {
                    metadata = new String(nId3Metadata);
                }
                break;

            case REQUEST_SEEK:
                state.seeking = true;
                fireEvent(AdobeEvent.SEEK_START);
                break;

            case EVENT_SEEK_STARTED:
                // A seek within the same block keeps the chapter open, while one from block 1 to
                // block 3 clears it.
                clearChapterStarted(userData.getInt("fromBlockIndex") !=
                        userData.getInt("toBlockIndex"));
                break;
        }
        return false;
    }

    /**
     * VIDEO_LOAD and VIDEO_ERROR skip the loaded check; every event still needs a tracker. Being
     * synchronized on this serializes it with scheduleTrackerRelease and clearChapterStarted.
     */
    private synchronized void fireEvent(AdobeEvent event) {
        if (event != AdobeEvent.VIDEO_LOAD && event != AdobeEvent.VIDEO_ERROR) {
            if (!state.loaded) {
                AnvtLog.d(TAG, "AdobeExperience event: ignored " + event + " video is not loaded yet.");
                return;
            }
        }
        if (tracker == null) {
            AnvtLog.d(TAG, "AdobeExperience event: " + event.toString() + " is not fired because vplugin is not initialized yet");
            return;
        }

        AnvtLog.d(TAG, "AdobeExperience FIRING " + event + "!");
        AnvtLog.d(TAG, "AdobeExperience event: " + event + " ");

        switch (event) {
            case VIDEO_LOAD:
                tracker.trackSessionStart(buildVideoData(), metadataBuilder.getVideoMetadata());
                break;
            case VIDEO_UNLOAD:
                tracker.trackSessionEnd();
                // Clearing these flags means the next session's first finishCurrentEvent sends
                // PLAY again.
                state.isAd = false;
                state.playStarted = false;
                break;
            case PLAY:
                tracker.trackPlay();
                // A PLAY during an ad marks the break as ready to close at the next
                // finishCurrentEvent; otherwise it records that content play has begun.
                if (state.isAd) {
                    state.pendingAdBreakEnd = true;
                } else {
                    state.playStarted = true;
                }
                state.started = true;
                break;
            case PAUSE:
                tracker.trackPause();
                state.started = false;
                break;
            case SEEK_START:
                tracker.trackEvent(Media.Event.SeekStart, null, null);
                break;
            case SEEK_COMPLETE:
                tracker.trackEvent(Media.Event.SeekComplete, null, null);
                break;
            case BUFFER_START:
                tracker.trackEvent(Media.Event.BufferStart, null, null);
                break;
            case BUFFER_COMPLETE:
                tracker.trackEvent(Media.Event.BufferComplete, null, null);
                break;
            case AD_START:
                state.isAd = true;
                tracker.trackEvent(Media.Event.AdStart, buildAdData(), metadataBuilder.getAdMetadata());
                break;
            case AD_COMPLETE:
                // Outside an ad break the completion is dropped and isAd stays true.
                if (!state.inAdBreak) {
                    return;
                }
                state.isAd = false;
                tracker.trackEvent(Media.Event.AdComplete, null, null);
                break;
            case AD_BREAK_COMPLETE:
                tracker.trackEvent(Media.Event.AdBreakComplete, null, null);
                state.inAdBreak = false;
                break;
            case AD_BREAK_START:
                if (state.inAdBreak) {
                    return;
                }
                tracker.trackEvent(Media.Event.AdBreakStart, buildAdBreakData(), null);
                state.inAdBreak = true;
                break;
            case CHAPTER_START:
                state.isChapter = true;
                tracker.trackEvent(Media.Event.ChapterStart, buildChapterData(),
                        metadataBuilder.getChapterMetadata());
                break;
            case CHAPTER_COMPLETE:
                state.isChapter = false;
                tracker.trackEvent(Media.Event.ChapterComplete, null, null);
                break;
            case VIDEO_COMPLETE:
                tracker.trackComplete();
                break;
            case VIDEO_ERROR:
                // The tracker gets the lowercased error name and is then released after a delay,
                // so later events in this instance are dropped.
                tracker.trackError(state.errorCode.toLowerCase(Locale.ENGLISH));
                scheduleTrackerRelease();
                break;
            case BITRATE_CHANGE:
                // Integer division drops the fraction, so 2500 ms becomes 2.0 s, which is sent as
                // the QoE startup time.
                final Double _chapterStartTime = (double) (video.loadTime / 1000L);
                HashMap<String, Object> qoeInfo = Media.createQoEObject(qoe.bitrate, _chapterStartTime, qoe.fps, qoe.droppedFrames);
                tracker.trackEvent(Media.Event.BitrateChange, qoeInfo, null);
                break;
            default:
                AnvtLog.d(TAG, "Unhandled player event: " + event.toString());
                break;
        }
        AnvtLog.d(TAG, "AdobeExperience event: " + event.toString() + " fired.");
    }


    /**
     * Keys are tried in the order adid, adId, adID, and "NA" is the fallback.
     */
    private String resolveAdId(Bundle userData) {
        if (userData.containsKey("adid")) {
            return userData.getString("adid");
        } else if (userData.containsKey("adId")) {
            return userData.getString("adId");
        } else if (userData.containsKey("adID")) {
            return userData.getString("adID");
        }
        return "NA";
    }

    private class VideoInfo {
        String title;
        String uploadId;
        double playhead;
        double duration;
        boolean isVod;
        long loadTime;

        private VideoInfo() {
            reset();
        }

        private void reset() {
            playhead = 0.0D;
            duration = 0.0D;
            // isVod starts false, so without parsed video JSON a stream is treated as live.
            isVod = false;
            // -1 marks that no load time has been recorded yet.
            loadTime = -1;
            title = "videoName";
            uploadId = "uploadId";
        }
    }

    /**
     * Flags shared across all event handlers: loaded gates fireEvent, isAd and isChapter track
     * open segments, and pendingAdBreakEnd and inAdBreak control when a break is closed.
     */
    class VideoState {
        boolean loaded;
        boolean started;
        boolean isAd;
        boolean isChapter;
        boolean playStarted;
        boolean pendingAdBreakEnd;
        boolean inAdBreak;
        boolean seeking;
        String errorCode = "";

        VideoState() {
            reset();
        }

        void reset() {
            loaded = false;
            started = false;
            isChapter = false;
            playStarted = isAd = pendingAdBreakEnd = inAdBreak = false;
            errorCode = "";
            seeking = false;
        }
    }

    private class AdInfo {
        long podIndex;
        long position;
        double adDuration;
        String adId;
        String adName;

        /**
         * With no constructor calling reset, the fields keep Java defaults (null names, zero
         * duration) until the first resetAll.
         */
        private void reset() {
            podIndex = 0;
            position = 0;
            adDuration = 1.0D;
            adId = "adId";
            adName = "adName";
        }
    }

    private class QoeInfo {
        private double fps;
        private long bitrate;
        private long droppedFrames;

        private QoeInfo() {
            reset();
        }

        private void reset() {
            droppedFrames = 0;
            // fps and droppedFrames are only ever set here; bitrate is overwritten by each
            // VIDEO_BITRATE_CHANGED.
            fps = 30;
            bitrate = 1048576;
        }

    }

    private class ChapterInfo {
        private Double duration;
        private Long chapterNumber;
        private double startTime;
        public String title;
        public String uploadId;

        private ChapterInfo() {
            reset();
        }


        private void reset() {
            // -1 marks an unknown length and is sent as 0; chapter numbering restarts at 0 here
            // and at 1 after each new program.
            duration = -1.0D;
            chapterNumber = 0L;
            startTime = 0.0D;
            title = "videoName";
            uploadId = "uploadId";
        }
    }

    /**
     * Names are sent to trackError in lowercase.
     */
    private enum ErrorType {
        MANIFEST_ERROR,
        EXCESSIVE_BUFFERING,
        LOAD_FAILURE,
        VIDEO_CRASH
    }

    /**
     * Values without a case in fireEvent's switch only reach its default branch, which logs them.
     */
    private enum AdobeEvent {
        VIDEO_LOAD, VIDEO_UNLOAD, PLAY, PAUSE, SEEK_START, SEEK_COMPLETE, BUFFER_START,
        BUFFER_COMPLETE, VIDEO_COMPLETE, AD_START, AD_COMPLETE, AD_BREAK_START,
        AD_BREAK_COMPLETE, CHAPTER_START, CHAPTER_COMPLETE, BITRATE_CHANGE, APPLICATION_ERROR, VIDEO_ERROR, TIMED_METADATA
    }

    /**
     * Values are read from JalvilixConfig when the manager is constructed. A later config change
     * does not affect this instance.
     */
    private class AdobeConfig {
        /**
         * Passed to configureWithAppID once MobileCore has started.
         */
        private final String adobeAppId;
        /**
         * A non-null value turns on Assurance registration and opens an Assurance session.
         */
        private final String griffonUrl;
        /**
         * Used as an index into LoggingMode's declared order.
         */
        private Integer debugLevel;

        {
            adobeAppId = JalvilixConfig.getInstance().adobeExperienceConfig.getParam(JalvilixConfig.AdobeExperienceParams.adobeAppId.toString());
            griffonUrl = JalvilixConfig.getInstance().adobeExperienceConfig.getParam(JalvilixConfig.AdobeExperienceParams.griffonUrl.toString());
            debugLevel = JalvilixConfig.getInstance().adobeExperienceConfig.debugLevel;
        }
    }
}
