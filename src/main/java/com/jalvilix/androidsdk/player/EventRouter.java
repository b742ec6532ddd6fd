/*
 * Receives both video events and internal player events but acts on only one: an incoming caption
 * event is republished as a print-to-textbox request. Every handler returns false whatever it did.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

/**
 * The session's event message router: captions that came in the stream metadata go to the
 * caption box; the click-through dialog is left to the player UI (not handled here).
 */
public class EventRouter extends PlayerLifecycle implements JalvilixGlobals.JalvilixVideoEventListener, AnalyticsConstants.EventHandler {
    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle data) {
        return false;
    }

    @Override
    public boolean handleEvent(AnalyticsConstants.PlayerEvent event, Bundle data) {
        // Requires the payload and its nested "bundle"; any other event, or a caption event
        // without them, is ignored.
        if (event == AnalyticsConstants.PlayerEvent.EVENT_INCOMING_CC_TEXT && data != null && data.getBundle("bundle") != null) {
            Bundle caption = new Bundle();
            caption.putString("caption", data.getBundle("bundle").getString("caption"));
            // Captions routed this way are always flagged is608 false.
            caption.putBoolean("is608", false);
            JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_CC_PRINT_TO_TEXTBOX, caption);
        }
        return false;
    }

    /**
     * Holds no state, so there is nothing to reset.
     */
    @Override
    protected void reset() {
    }
}
