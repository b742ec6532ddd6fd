/*
 * Single callback through which player views report user actions as an enum value plus a Bundle of
 * details.
 */
package com.jalvilix.androidsdk.util;

import android.os.Bundle;

/** What the player's views tell the UI manager. */
public interface UICallback {
    enum UIEvent {
        PLAY_BUTTON_CLICK, VIDEO_VIEW_CLICK, VIDEO_VIEW_ENTER_KEY_PRESS, WHY_THIS_AD_CLICK, OVERLAY_BUTTON_CLICK,
        CC_BUTTON_CLICK, CC_SETTINGS_OPEN, SEEK_REQUEST, FULLSCREEN_BUTTON_CLICK, GO_LIVE_REQUEST, DIALOG_DISMISSED,
        SET_BITRATE_REQUEST, SWIPE
    }

    void onUIEvent(UIEvent event, Bundle data);
}
