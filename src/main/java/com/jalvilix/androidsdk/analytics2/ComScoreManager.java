/*
 * Feeds comScore streaming analytics from the player's data, video and player events. The
 * constructor registers the publisher and starts the comScore SDK. A VIDEO_LOAD_SUCCESS then sets
 * the isContent and isLive flags that the later branches read, so it needs to arrive before a
 * video's playback events. Labels gather in metadataMap from video JSON, live program metadata, a
 * configured mapping and user data, and sendContentStart turns them into ContentMetadata. Handlers
 * update the isPlaying, isAdBreak and awaitingPlayhead flags and route through sendTagEvent, which
 * fires ad starts, content starts and content ends.
 */
package com.jalvilix.androidsdk.analytics2;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.comscore.streaming.AdvertisementMetadata;
import com.comscore.streaming.ContentMetadata;
import com.comscore.streaming.StreamingAnalytics;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ComScoreManager extends AnalyticsManager2 {

    private static final String    TAG                 = "ComScoreManager";
    private static final String    DEFAULT_APP_NAME    = "JalvilixAndroidApp";

    // Keys passed through the content metadata builder; all other keys become custom labels
    private static final ImmutableSet<String> STREAM_METADATA_KEYS = ImmutableSet.<String>builder()
        .add(
            "ns_st_ci",         //Clip ID
            "ns_st_cl",         //Video length in milliseconds
            "c3",
            "c4",
            "c6",
            "ns_st_st",         //Station title
            "ns_st_pr",         //Program title
            "ns_st_ep"          //Episode title
        )
        .build();

    /**
     * Labels for the current stream, keyed by comScore label name; cleared on each video load,
     * program start and playhead fallback before being refilled, so labels from the previous
     * source do not carry over.
     */
    private HashMap<String, String> metadataMap;
    private StreamingAnalytics streamingAnalytics;

    /**
     * Last content metadata built by sendContentStart, null until the first one; each ad start
     * links to it as related content.
     */
    private ContentMetadata    contentMetadata     = null;
    /**
     * Set on the first tag event and never cleared in this class, so createPlaybackSession runs
     * once per manager.
     */
    private boolean playbackSessionStarted;

    private boolean isPlaying;
    private boolean isAdBreak;
    private boolean isContent;
    private boolean isLive;
    /**
     * True while a stream with no program metadata is waiting to fall back to channel-level labels
     * on a later playhead event; startProgram clears it.
     */
    private boolean awaitingPlayhead           = false;
    /**
     * Time in milliseconds of the last stream change, or 0 when none is pending; the playhead
     * handler compares it with the metadata lookup timeout.
     */
    private long lastStreamChangeTime;
    private final ExperienceDataResolver mapper = ExperienceDataResolver.getInstance();
    /**
     * The "comscore" sub-object of the latest user data; its keys are copied over metadataMap each
     * time labels are rebuilt.
     */
    private JSONObject userData;

    public ComScoreManager(Context aContext) {
        String appname = JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.appname.toString());
        // Uses the default name when the configured value is missing, empty, or still the literal
        // placeholder "[appname]" in any letter case.
        if (appname == null || appname.isEmpty() || appname.equalsIgnoreCase("[appname]")) {
            appname = DEFAULT_APP_NAME;
        }
        // The c2 config parameter becomes the comScore publisher id.
        final PublisherConfiguration pubConfig = new PublisherConfiguration.Builder()
            .publisherId(JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c2.toString()))
            .build();
        Analytics.getConfiguration().addClient(pubConfig);
        Analytics.getConfiguration().setApplicationName(appname);
        Analytics.getConfiguration().setUsagePropertiesAutoUpdateMode(20500);
        Analytics.start(aContext);
        streamingAnalytics = new StreamingAnalytics();
        // Implementation and project ids are optional, and each is set only when the config has a
        // value for it.
        if (JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.implementation_id.toString()) != null) {
            streamingAnalytics.setImplementationId(JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.implementation_id.toString()));
        }
        if (JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.project_id.toString()) != null) {
            streamingAnalytics.setProjectId(JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.project_id.toString()));
        }

        metadataMap = new HashMap<>();
        isPlaying = false;
        AnvtLog.d(TAG, "ComScore Analytics Manager is initialized.");
    }

    private void sendTagEvent(TagEvent event) {

        AnvtLog.d(TAG, "ComScore streaming tag event: " + event.toString() + " fired.");
        // Creates the playback session lazily, before the first event is acted on, so every later
        // notify call has a session.
        if (!this.playbackSessionStarted) {
            streamingAnalytics.createPlaybackSession();
            playbackSessionStarted = true;
        }
        // Numeric values are comScore advertisement media types
        if (event == TagEvent.PREROLL_START) {
            fireAdStart(211);
        } else if (event == TagEvent.MIDROLL_START) {
            // A midroll while isContent is set (VOD or live) gets one ad media type, and a midroll
            // in a non-content video gets another.
            if (isContent) {
                fireAdStart(212);
            } else {
                fireAdStart(221);
            }
        } else if (event == TagEvent.POSTROLL_START) {
            fireAdStart(213);
        } else if (event == TagEvent.AD_STOP) {
            sendContentEnd();
        } else if (event == TagEvent.CONTENT_START) {
            sendContentStart();
        } else if (event == TagEvent.CONTENT_STOP) {
            sendContentEnd();
        }
    }

    /**
     * called when a new program starts brodcasting (new_program_metadata dataEvent)
     * @param metaData
     */
    private void startProgram(String metaData) {
        // Program metadata replaces all earlier labels. A configured mapping wins over the live
        // JSON, and user data is applied last so its keys override both.
        metadataMap.clear();

        if (JalvilixConfig.getInstance().comscore.mapping != null) {
            loadMappedMetadata();
        } else  {
            //default mapping
            applyLiveMetadata(metaData);
        }
        applyUserData();
        // A program that begins during an ad break starts a midroll instead of content.
        if (this.isAdBreak) {
            sendTagEvent(TagEvent.MIDROLL_START);
        } else {
            sendTagEvent(TagEvent.CONTENT_START);
        }

        isPlaying = true;
        // Clearing this stops the playhead fallback from replacing the labels that just arrived.
        awaitingPlayhead = false;
    }

    private void sendContentStart() {
        // Any label missing from metadataMap is sent as the string "*null".
        ContentMetadata.Builder contentBuilder = new ContentMetadata.Builder()
            .uniqueId(metadataMap.containsKey("ns_st_ci") ? metadataMap.get("ns_st_ci") : "*null")
            .publisherName(JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.brandname.toString()))
            .stationTitle(JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.brandname.toString()))
            .dictionaryClassificationC3(metadataMap.containsKey("c3") ? metadataMap.get("c3") : "*null")
            .dictionaryClassificationC4(metadataMap.containsKey("c4") ? metadataMap.get("c4") : "*null")
            .dictionaryClassificationC6(metadataMap.containsKey("c6") ? metadataMap.get("c6") : "*null")
            .stationTitle(metadataMap.containsKey("ns_st_st") ? metadataMap.get("ns_st_st") : "*null");

        if (isContent) {
            // Program, episode, complete-episode flag and length are set only for content; the
            // complete-episode flag is true for VOD and false for live.
            contentBuilder = contentBuilder
                .programTitle(metadataMap.containsKey("ns_st_pr") ? metadataMap.get("ns_st_pr") : "*null")
                .episodeTitle(metadataMap.containsKey("ns_st_ep") ? metadataMap.get("ns_st_ep") : "*null")
                .classifyAsCompleteEpisode(!isLive);
                if (metadataMap.containsKey("ns_st_cl")) {
                    try {
                        // ns_st_cl is parsed as a double and truncated, so "30000" gives 30000 and
                        // "12.7" gives 12; an unparsable value is logged and the length left
                        // unset.
                        Double clipLength = Double.parseDouble(metadataMap.get("ns_st_cl"));
                        contentBuilder = contentBuilder.length(clipLength.longValue());
                    } catch (NumberFormatException ex) {
                        AnvtLog.e(TAG, String.format("Error parsing `ns_st_cl` metadata. Value: \"%s\". Error: %s", metadataMap.get("ns_st_cl"), ex.getLocalizedMessage()));
                    }

                }
        }
        // Numeric values are comScore content media types
        if (isContent && isLive) {
            // Live content and non-content share one media type, and only VOD content gets the
            // other.
            contentBuilder.mediaType(113);
        } else if (isContent){
            contentBuilder.mediaType(112);
        } else {
            contentBuilder.mediaType(113);
        }
        // Every key outside STREAM_METADATA_KEYS becomes a custom label, such as ns_st_pu and c8
        // from VOD metadata; labels are attached only when at least one exists.
        Set<String> custMapKeys = Sets.difference(metadataMap.keySet(), STREAM_METADATA_KEYS);
        HashMap<String, String> customLabels = new HashMap<String, String>();
        for (String key : custMapKeys) {
            customLabels.put(key, metadataMap.get(key));
        }
        if (customLabels.size() > 0) {
            contentBuilder.customLabels(customLabels);
        }
        contentMetadata = contentBuilder.build();
        streamingAnalytics.setMetadata(contentMetadata);
        streamingAnalytics.notifyPlay();
        isPlaying = true;
    }

    private void sendContentEnd() {
        AnvtLog.d(TAG, "Firing video stop event");
        streamingAnalytics.notifyEnd();
    }

    private void loadMappedMetadata() {
        // Adds the pairs the resolver produces from the configured mapping, replacing any keys
        // already present.
        metadataMap.putAll(mapper.resolveMapping(JalvilixConfig.getInstance().comscore.mapping));
    }

    private void applyUserData() {
        // With no user data the map is left as it is; otherwise each key is copied as a string via
        // optString, overwriting any label of the same name.
        if (userData != null) {
            Iterator<String> keys = userData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                metadataMap.put(key, userData.optString(key));
            }
        }

    }

    @Override
    public void start() {
        // Marks the app as foreground and resumes the stream with whatever metadata was set last.
        Analytics.notifyEnterForeground();
        streamingAnalytics.notifyPlay();
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent dataEvent, String channelName, Bundle bundle) {
        if (dataEvent == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {

            try {
                // A load without videoJson returns before touching any state, so the previous
                // video's flags and labels stay in place.
                if (bundle.getString("videoJson") == null) {
                    return false;
                }

                // Malformed JSON is printed and ignored, which also keeps the previous state; this
                // method returns false on every path.
                JSONObject videoJson = new JSONObject(bundle.getString("videoJson"));
                applyVideoMetadata(videoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if (dataEvent == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {

            // Live program metadata arrives as a JSON string and starts a new program segment.
            startProgram(bundle.getString("metaDataString"));

        }
        return false;
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle bundle) {

        if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_STARTED) {
            // Both branches delegate to super and return here, so VIDEO_STARTED never reaches the
            // handlers below; only a non-content video that is not yet playing starts waiting for
            // the playhead fallback.
            if (!this.isPlaying) {
                if (!isContent) {
                    this.awaitingPlayhead = true;
                }
                return super.onVideoEvent(videoEvent, bundle);
            } else {
                return super.onVideoEvent(videoEvent, bundle);
            }

        }

        if (videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED) {

            // Content starting closes any open ad break first. A non-content video starts content
            // right away here, because the isContent branch below will not.
            if (isAdBreak) {
                //End Ad if it wasn't ended already
                isAdBreak = false;
                sendTagEvent(TagEvent.AD_STOP);
                if (!isContent) {
                    sendTagEvent(TagEvent.CONTENT_START);
                }
            }

            // With a mapping configured, ns_st_cl is re-resolved from its template before the
            // content start; an empty template is used when the mapping has no such key.
            if (isContent) {
               if (JalvilixConfig.getInstance().comscore.mapping != null) {
                   metadataMap.put("ns_st_cl", mapper.resolveTemplate(JalvilixConfig.getInstance().comscore.mapping.optString("ns_st_cl", "")));
               }

                sendTagEvent(TagEvent.CONTENT_START);

            }

        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_ENDED){
            // Ends the open segment: the ad when inside an ad break, otherwise the content.
            isPlaying = false;
            if (isAdBreak) {
                sendTagEvent(TagEvent.AD_STOP);
            } else {
                sendTagEvent(TagEvent.CONTENT_STOP);
            }
        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR) {
            // A stop is sent only if something was playing, so a second error in a row sends no
            // second end.
            if (isAdBreak && isPlaying) {
                sendTagEvent(TagEvent.AD_STOP);
            } else if (isPlaying){
                sendTagEvent(TagEvent.CONTENT_STOP);
            }
            isPlaying = false;
        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PAUSED) {
            // Pause and resume stop or start only content; during an ad break they change
            // isPlaying alone.
            if (!isAdBreak) {
                sendTagEvent(TagEvent.CONTENT_STOP);
            }
            isPlaying = false;

        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_RESUMED) {
            if (!isAdBreak) {
                sendTagEvent(TagEvent.CONTENT_START);
            }
            isPlaying = true;
        } else if (videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED) {

            //Update program data
            if (isContent) {
                if (JalvilixConfig.getInstance().comscore.mapping != null) {
                    metadataMap.put("ns_st_cl", mapper.resolveTemplate(JalvilixConfig.getInstance().comscore.mapping.optString("ns_st_cl", "")));
                }
            }
            // A new ad closes the previous one first. If the bundle has no type, no ad start is
            // sent, yet isAdBreak is still set.
            if (isAdBreak) {
                sendTagEvent(TagEvent.AD_STOP);
            }
            String adType = bundle.getString("type");
            if (adType != null) {
                sendTagEvent(parseAdType(adType));
            }

            isAdBreak = true;
        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
            // Acts on the first playhead that arrives later than the lookup timeout after a stream
            // change. For example, with a 5000 ms timeout, a playhead 3000 ms after the change is
            // ignored and one 6000 ms after it is handled.
            if(lastStreamChangeTime != 0 &&
                (System.currentTimeMillis() - lastStreamChangeTime > JalvilixConfig.getInstance().video.metadataLookupTimeout)) {
                // If still waiting for program metadata, the labels are replaced with just the
                // channel id and the user data, and content restarts with them; the current
                // content is stopped first when playing.
                if (awaitingPlayhead) {
                    if (isPlaying) {
                        sendTagEvent(TagEvent.CONTENT_STOP);
                    }
                    metadataMap.clear();
                    metadataMap.put("ns_st_ci", mapper.resolveTemplate("{{CHANNEL_ID}}"));
                    applyUserData();
                    sendTagEvent(TagEvent.CONTENT_START);
                }

                // Clearing the timestamp makes this block run once per stream change;
                // awaitingPlayhead then stays true until startProgram clears it.
                awaitingPlayhead = true;
                lastStreamChangeTime = 0;
            }
        }
        return super.onVideoEvent(videoEvent, bundle);
    }

    private void applyVideoMetadata(JSONObject videoJSON) {
        // A new video resets labels, play state and ad-break state before its type is read.
        metadataMap.clear();
        this.isPlaying = false;
        this.isAdBreak = false;
        String videoType = videoJSON.optString("video_type");
        // video_type "2" marks non-content and "1" marks live content; any other value, including
        // a missing one (optString gives ""), means VOD content.
        isContent = !videoType.equalsIgnoreCase("2");
        isLive = videoType.equalsIgnoreCase("1");
        // Non-content videos keep an empty label map until program metadata or the playhead
        // fallback fills it.
        if (isContent) {
            if (JalvilixConfig.getInstance().comscore.mapping != null) {
                loadMappedMetadata();
            } else  {
                applyVodMetadata(videoJSON);
            }
            applyUserData();
        }
    }

    private void applyLiveMetadata(String meta) {

        JSONObject pgmData = null;
        // Stays "*null" when parsing fails or event.upload_id is absent.
        String upload_id = "*null";

        try {
            JSONObject jsonObject = new JSONObject(meta);
            pgmData = jsonObject.optJSONObject("event");
            if(pgmData != null) {
                upload_id = pgmData.optString("upload_id", "*null");
            }
        } catch (JSONException | NullPointerException e) {
            AnvtLog.e(TAG, "Can't get metadata for Live");
            e.printStackTrace();
        }

        metadataMap.put("ns_st_ci", upload_id);
        // Publisher and station both take the brand name; ns_st_pu is not in STREAM_METADATA_KEYS,
        // so it is sent as a custom label.
        metadataMap.put("ns_st_pu", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.brandname.toString()));
        metadataMap.put("ns_st_st", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.brandname.toString()));
        metadataMap.put("c3", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c3.toString()));
        metadataMap.put("c4", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c4.toString()));
    }

    @Override
    public boolean handleEvent(PlayerEvent event, Bundle data) {

        if (event == PlayerEvent.EVENT_NEW_BROADCAST_AD) {
            // Broadcast ad markers are ignored for content videos, and this is the one path here
            // that returns without passing to super.
            if (isContent) {
                return false;
            }
            // Playing content is ended and a midroll started; either way the ad-break flag is set,
            // so the next content start closes the ad.
            if (isPlaying) {
                sendTagEvent(TagEvent.CONTENT_STOP);
                sendTagEvent(TagEvent.MIDROLL_START);
            }

            isAdBreak = true;
        } else if (event == PlayerEvent.EVENT_USER_DATA) {
            String userDataString = data.getString("userData");
            if (userDataString != null) {
                try {
                    // Only the "comscore" sub-object is kept. If it is absent userData becomes
                    // null, and malformed JSON leaves the previous value.
                    userData = new JSONObject(userDataString);
                    userData = userData.optJSONObject("comscore");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (event == PlayerEvent.EVENT_STREAM_CHANGED) {
            // Starts the timer that the playhead handler uses for the channel-level fallback.
            lastStreamChangeTime = System.currentTimeMillis();
        }

        return super.handleEvent(event, data);
    }

    @Override
    public void reset() {
        Analytics.notifyExitForeground();
        // Closes any open ad before pausing the stream.
        if (isAdBreak) {
            sendTagEvent(TagEvent.AD_STOP);
        }
        streamingAnalytics.notifyPause();
    }


    private void fireAdStart(int adType) {
        AnvtLog.d(TAG, "Firing ad start event: " + metadataMap);
        // Links the ad to the last built content metadata, which is still null if no content has
        // started.
        AdvertisementMetadata adMetadata = new AdvertisementMetadata.Builder()
            .mediaType(adType)
            .relatedContentMetadata(contentMetadata)
            .build();
        streamingAnalytics.setMetadata(adMetadata);
        streamingAnalytics.notifyPlay();
        // Every ad start sets this, so a later content start, pause or end treats the stream as an
        // ad.
        isAdBreak = true;
    }

    private void applyVodMetadata(JSONObject videoJson) {
        // Clip id and program name default to empty strings when absent.
        String clipID = "";
        String programName = "";
        try {
            if (videoJson.has("program_name")) {
                programName = videoJson.getString("program_name");
            }
            if (videoJson.has("upload_id")) {
                clipID = videoJson.getString("upload_id");
            }
        } catch (JSONException e) {
            AnvtLog.e(TAG, "Can't get metadata for VOD");
            e.printStackTrace();
        }
        metadataMap.put("ns_st_ci", clipID);
        // Duration is scaled by 1000 to milliseconds, so 95 becomes "95000" and a missing duration
        // gives "-1000".
        metadataMap.put("ns_st_cl", 1000 * videoJson.optInt("duration", -1) + "");
        metadataMap.put("c3", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c3.toString()));
        metadataMap.put("c4", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.c4.toString()));
        // The program name fills both c6 and ns_st_pr, and def_title fills c8 and ns_st_ep, with
        // "*null" when it is missing.
        metadataMap.put("c6", programName);
        metadataMap.put("c8", videoJson.optString("def_title", "*null"));

        metadataMap.put("ns_st_st", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.brandname.toString()));
        metadataMap.put("ns_st_pu", JalvilixConfig.getInstance().comscore.getParam(JalvilixConfig.ComscoreParam.brandname.toString()));
        metadataMap.put("ns_st_pr", programName);
        metadataMap.put("ns_st_ep", videoJson.optString("def_title", "*null"));

    }

    private TagEvent parseAdType(String adType) {
        // Matches without regard to case, so "PreRoll" gives PREROLL_START; null or an unknown
        // type such as "bumper" falls back to MIDROLL_START.
        if (adType != null) {
            if (adType.equalsIgnoreCase("midroll")) {
                return TagEvent.MIDROLL_START;
            } else if (adType.equalsIgnoreCase("postroll")) {
                return TagEvent.POSTROLL_START;
            } else if (adType.equalsIgnoreCase("preroll")) {
                return TagEvent.PREROLL_START;
            }
        }
        return TagEvent.MIDROLL_START; //default return value
    }

    /**
     * Internal stream transitions that sendTagEvent turns into comScore calls: the three ad kinds
     * start an ad, and the stop events end the current segment.
     */
    private enum TagEvent {
        PREROLL_START,
        MIDROLL_START,
        POSTROLL_START,
        AD_STOP,

        CONTENT_START,
        CONTENT_STOP,
    }
}
