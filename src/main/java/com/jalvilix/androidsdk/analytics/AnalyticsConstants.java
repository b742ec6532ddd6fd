/*
 * Holds fixed SDK identity strings and endpoint addresses, the two device kinds, the set of player
 * events, and the callback interface that delivers those events. getDeviceType is the only logic:
 * it picks a device kind from the build model and a package-manager feature check. Everything else
 * is a constant or a type that other classes read or implement, such as AnalyticsManager2, which
 * implements EventHandler.
 */
package com.jalvilix.androidsdk.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class AnalyticsConstants {
    public static final String COMMIT_HASH = "5ca7d2e93c70b5c1ba117a1b34951902e2d9ba50";
    public static final String HEALTH_CONFIG_URL = "https://player-health.apis.jalvilix.net/healthanalytics-mobile.json";
    public static final String PIXEL_URL = "https://player-health.apis.jalvilix.net/pixel.png";
    public static final String PLATFORM = "android";
    public static final String SDK_ID = "ANVSDK Android";
    public static final String SDK_NAME = "Jalvilix Android SDK";
    public static final String VERSION = "6.0.7";

    /**
     * Each constant carries a lowercase string form, returned by getValue, that is separate from
     * the constant's own name.
     */
    public enum DeviceType {
        FIRE_TV("fire_tv"),
        MOBILE("mobile");
        
        private String value;

        DeviceType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Receives one PlayerEvent with a Bundle of event data. AnalyticsManager2's implementation
     * forwards to its plugins and always returns false.
     */
    public interface EventHandler {
        boolean handleEvent(PlayerEvent playerEvent, Bundle bundle);
    }

    public enum PlayerEvent {
        EVENT_MEDIA_PLAYER_TS,
        EVENT_INCOMING_CC_TEXT,
        EVENT_NEW_BROADCAST_AD,
        EVENT_NEW_METADATA,
        EVENT_NEW_METADATA_608,
        EVENT_NEW_METADATA_TTML,
        EVENT_NEW_TIMED_METADATA,
        EVENT_PING_REQUEST,
        EVENT_AD_POD_END,
        EVENT_SMART_XML,
        EVENT_STREAM_BEACON,
        EVENT_UPDATE_BID,
        EVENT_SEEK_STARTED,
        REQUEST_CC_CLEAR_FROM_TEXTBOX,
        REQUEST_CC_PRINT_TO_TEXTBOX,
        SHOW_BLACK_SCREEN,
        EVENT_SLATE_START,
        EVENT_SLATE_END,
        EVENT_USER_DATA,
        EVENT_CHROMECAST_USER_DATA,
        EVENT_AD_FREE_POD,
        EVENT_NEW_EVENT,
        EVENT_INCOMING_VAST_AD,
        EVENT_VAST_CLICKED,
        EVENT_VAST_ICON_DISPLAYED,
        EVENT_VAST_ICON_CLICKED,
        REQUEST_GO_LIVE,
        REQUEST_RESTART_VIDEO_SESSION,
        REQUEST_VIDEO_FAILOVER,
        REQUEST_SEEK,
        SET_BITRATE,
        SHOW_CLICKTHROUGH_DIALOG,
        EVENT_DIALOG_DISMISSED,
        UPDATE_PLAY_PAUSE_ICON,
        REQUEST_TOGGLE_PP,
        EVENT_AD_25_PERCENT,
        EVENT_AD_50_PERCENT,
        EVENT_AD_75_PERCENT,
        EVENT_AD_COMPLETE,
        HANDLE_ADOBE_COMMAND,
        HANDLE_CONFIG_COMMAND,
        EVENT_STREAM_CHANGED,
        EVENT_JALVILIX_STREAM_METADATA_CHANGED,
        LOAD_REQUESTED,
        EVENT_STREAM_TIME
    }

    public static DeviceType getDeviceType(Context context) {
        // Returns FIRE_TV when either test passes, otherwise MOBILE. String.matches reads its
        // argument as a regular expression that must match the whole model string, so a model with
        // extra characters fails the first test. Because of short-circuiting, the context is only
        // used for the system-feature check when the model test fails.
        return (Build.MODEL.matches("AFTN") || context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) ? DeviceType.FIRE_TV : DeviceType.MOBILE;
    }
}
