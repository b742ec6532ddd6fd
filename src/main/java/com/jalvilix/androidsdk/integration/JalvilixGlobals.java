/*
 * Shared enums and callback interfaces for the SDK's integration layer. publishVideoEvent and
 * publishDataEvent in JalvilixSDK store events of these kinds on a queue. A worker on the SDK
 * executor later takes each event off and hands it to the current SDK instance's dispatch method
 * of the same kind. VideoLoadFailureType pairs each load-failure case with a fixed negative code.
 */
package com.jalvilix.androidsdk.integration;

import android.os.Bundle;

/**
 * Jalvilix globals enums
 */
public class JalvilixGlobals {
    /**
     * Jalvilix MCP Video type
     */
    public enum VideoType {
        VIDEO_TYPE_MCP,
        VIDEO_TYPE_MCP_DIRECT,
        VIDEO_TYPE_URL
    }

    /**
     * Jalvilix Authorization errors
     */
    public enum AuthZError {
        AUTHZ_BACKEND_FAILURE,
        AUTHZ_TVE_HOME_ZIP,
        AUTHZ_TVE_GEO_ZIP,
        AUTHZ_DEVICE_RESTRICTION
    }

    /**
     * Jalvilix Video Load Error types
     */
    public enum VideoLoadFailureType {
        JALVILIX_HOMEZIP_RESTRICTION(-201),
        JALVILIX_GEOZIP_RESTRICTION(-202),
        JALVILIX_MVPD_RESTRICTION(-203),
        JALVILIX_CHANNEL_RESTRICTION(-204),
        JALVILIX_DEVICE_RESTRICTION(-205),
        BACKEND_ERROR(-401),
        DEVELOPER(-301),
        NETWORK_FAILURE(-999),
        GENERIC(-1);

        /**
         * Code returned by getValue. Every constant has a distinct value, so a code maps back to
         * at most one constant. The restriction cases take -201 to -205, and the other cases use
         * -301, -401, -999 and -1.
         */
        private int value;

        VideoLoadFailureType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Data events
     */
    public enum DataEvent {
        /**
         * Data events are queued through publishDataEvent, which stores a String message with the
         * Bundle, unlike video events, which carry only a Bundle.
         */
        SDK_READY,
        NEW_PROGRAM_WILL_START,
        NEW_PROGRAM_METADATA,

        NEW_BEACON_INFO,
        VIDEO_LOAD_STARTED,
        VIDEO_LOAD_SUCCESS,
        VIDEO_LOAD_FAILURE,

        VIDEO_FAILOVER_SUCCESS,

        VIDEO_FAILOVER_FAILURE,

        AUTHZ_ERROR,
        MCP_FEED_READY,

        NEW_STREAM_TIME_INFO
    }

    /**
     * Video events
     */
    public enum VideoEvent {
        /**
         * Declaration order sets ordinal(). Appending constants keeps the existing ordinals, but
         * inserting or reordering shifts them.
         */
        VIDEO_PREPARED,
        VIDEO_PLAYHEAD,
        VIDEO_STARTED,
        VIDEO_PAUSED,
        VIDEO_RESUMED,
        VIDEO_ENDED,
        VIDEO_BUFFERING_COMPLETED,
        VIDEO_BUFFERING_STARTED,
        VIDEO_PLAYBACK_ERROR,

        VIDEO_PLAYLIST_COMPLETED,
        VIDEO_BITRATE_CHANGED,
        VIDEO_MUTED,
        VIDEO_UNMUTED,
        VIDEO_VOLUME_CHANGED,
        VIDEO_CC_AVAILABLE,

        STREAMINFO_CONTENT_STARTED,
        STREAMINFO_ADPOD_LIST,
        STREAMINFO_ADPOD_STARTED,
        STREAMINFO_AD_STARTED,

        IMA_AD_BREAK_READY,
        IMA_AD_TAPPED,
        IMA_AD_SKIPPED,
        IMA_AD_PROGRESS,
        IMA_AD_BUFFERING,
        IMA_AD_BREAK_STARTED,
        IMA_AD_BREAK_ENDED,
        IMA_AD_PERIOD_STARTED,
        IMA_AD_PERIOD_ENDED,

        STREAMINFO_SLATE_STARTED,

        CHROMECAST_CONNECTED,
        CHROMECAST_CUSTOM_DATA_RECEIVED,
        CHROMECAST_DEVICE_SESSION_ESTABLISHED,
        CHROMECAST_DISCONNECTED,
        CHROMECAST_ERROR,

        VIDEOVIEW_TABBED,
        VIDEOVIEW_WHY_THIS_AD_CLICKED,
        VIDEOVIEW_AD_ICON_DISAPLAYED,
        VIDEOVIEW_SIZE_CHANGED,
        VIDEOVIEW_SWIPED,
        VIDEOVIEW_FULLSCREEN_ON_REQUESTED,
        VIDEOVIEW_FULLSCREEN_OFF_REQUESTED
    }

    /**
     * Callback for player and ad events that JalvilixSDK.publishVideoEvent queues.
     */
    public interface JalvilixVideoEventListener {
        boolean onVideoEvent(VideoEvent videoEvent, Bundle bundle);
    }

    /**
     * Callback for SDK and load-state events that JalvilixSDK.publishDataEvent queues.
     */
    public interface JalvilixDataEventListener {
        /**
         * Receives the data event with the message string and Bundle that publishDataEvent queued
         * alongside it.
         */
        boolean onDataEvent(DataEvent dataEvent, String message, Bundle bundle);
    }
}
