/*
 * Turns player, video and data events into OpenMeasurementEvent posts on an
 * OpenMeasurementManager2 session, which is created in the constructor and sent OM_INITIALIZE at
 * once. Two flags track whether an ad is showing and whether it reached its 75% quartile. This
 * lets completion be posted once, and lets an ad cut short by content, slate or video end be
 * posted as a skip. The three event handlers return false and do nothing while disabled is set;
 * otherwise they pass the event on to the superclass. stop() ends the session.
 */
package com.jalvilix.androidsdk.measurement;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.configs.OpenMeasurementConfig;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.player.JalvilixSurfaceView;

public class OpenMeasurementManager extends AnalyticsManager2 {

    private static String MEASUREMENT_TAG = "OpenMeasurementManager";

    /**
     * Timeout in milliseconds.
     */
    protected static final int TIMEOUT_MS = 10*1000;

    private OpenMeasurementConfig omConfig;
    private OpenMeasurementManager2 session;
    /**
     * Set by STREAMINFO_AD_STARTED; cleared on completion, on the next ad start, and on content
     * start, slate start or video end.
     */
    private boolean adShowing = false;
    /**
     * Set only by EVENT_AD_75_PERCENT; decides between complete and skip when an ad ends.
     */
    private boolean adQuartile75Reached = false;
    private JalvilixSurfaceView playerView;

    public OpenMeasurementManager(Context context) {
        super();
        omConfig = JalvilixConfig.getInstance().openMeasurement;
        session = new OpenMeasurementManager2(this, context, omConfig);
        // Posted unconditionally at construction, before any disabled check.
        session.postEvent(OpenMeasurementEvent.OM_INITIALIZE);
    }

    /**
     * Posts OM_AD_COMPLETE at most once per ad, and only once the ad has passed 75%; both flags
     * are then reset. Example: ad start, 75%, then EVENT_AD_COMPLETE posts complete, and a
     * following VIDEO_ENDED finds adShowing false and posts nothing more.
     */
    private boolean completeAdIfReady() {
        if (disabled) {
            return false;
        }
        if (adShowing && adQuartile75Reached) {
            session.postEvent(OpenMeasurementEvent.OM_AD_COMPLETE);
            adShowing = false;
            adQuartile75Reached = false;
            return true;
        }
        return false;
    }

    @Override
    public void attachUi(JalvilixPlayerUI playerUi) {
        super.attachUi(playerUi);
        if (disabled) {
            return;
        }
        // The session gets the inherited player field, not the playerUi argument.
        session.setPlayerUi(player);
    }

    @Override
    public void stop() {
        super.stop();
        // finish runs after the superclass stop, whether or not the manager is disabled.
        session.finish();
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String streamId, Bundle extras) {
        if (disabled) {
            return false;
        }
        switch (event) {
            case VIDEO_LOAD_FAILURE:
                session.postEventWithData(OpenMeasurementEvent.OM_PLAYER_ERROR, extras);
                break;
            default:
                // do nothing
                break;
        }
        // Only VIDEO_LOAD_FAILURE is mapped, but every data event still reaches the superclass,
        // whose result is returned.
        return super.onDataEvent(event, streamId, extras);
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle extras) {
        if (disabled) {
            return false;
        }
        switch(event) {
            case VIDEO_PLAYBACK_ERROR:
                session.postEventWithData(OpenMeasurementEvent.OM_PLAYER_ERROR, extras);
                break;
            case VIDEO_PAUSED:
                session.postEventWithData(OpenMeasurementEvent.OM_PLAYER_PAUSED, extras);
                break;
            case VIDEO_RESUMED:
                session.postEventWithData(OpenMeasurementEvent.OM_PLAYER_RESUMED, extras);
                break;
            case VIDEO_BUFFERING_STARTED:
                session.postEventWithData(OpenMeasurementEvent.OM_PLAYER_BUFFER_START, extras);
                break;
            case VIDEO_BUFFERING_COMPLETED:
                session.postEventWithData(OpenMeasurementEvent.OM_PLAYER_BUFFER_END, extras);
                break;
            case VIDEO_MUTED:
                session.postEvent(OpenMeasurementEvent.OM_PLAYER_MUTE);
                break;
            case VIDEO_UNMUTED:
                session.postEvent(OpenMeasurementEvent.OM_PLAYER_UNMUTE);
                break;
            case VIDEO_VOLUME_CHANGED:
                session.postEventWithData(OpenMeasurementEvent.OM_PLAYER_VOLUME_CHANGED, extras);
                break;
            case STREAMINFO_CONTENT_STARTED:
            case STREAMINFO_SLATE_STARTED:
            // Example: an ad reaches only 50% when content starts, so completed is false and
            // OM_AD_SKIP is posted. Had it passed 75%, OM_AD_COMPLETE would be posted instead.
            case VIDEO_ENDED: {
                // If ad completed but not sent yet, do so.
                boolean completed = completeAdIfReady();
                // If ad not yet completed at this point, trigger skip
                if (adShowing && !completed) {
                    session.postEventWithData(OpenMeasurementEvent.OM_AD_SKIP, extras);
                }
                // Cleared even when no ad was showing. adQuartile75Reached is reset only by
                // completion or the next ad start.
                adShowing = false;
                break;
            }
            case VIDEOVIEW_TABBED:
                // A tap counts as a clickthrough only while an ad shows. The new Bundle carries
                // just the reason, not the event extras.
                if (adShowing) {
                    Bundle interactionExtras = new Bundle();
                    interactionExtras.putString("reason", "clickthrough");

                    session.postEventWithData(OpenMeasurementEvent.OM_AD_USER_INTERACTION, interactionExtras);
                }
                break;

            case VIDEOVIEW_FULLSCREEN_ON_REQUESTED:
            case VIDEOVIEW_FULLSCREEN_OFF_REQUESTED:
            case VIDEOVIEW_SIZE_CHANGED:
            case VIDEOVIEW_SWIPED:
                // Fullscreen changes, resizes and swipes all post the same view-updated event with
                // the original extras.
                session.postEventWithData(OpenMeasurementEvent.OM_PLAYER_VIEW_UPDATED, extras);
                break;

            case STREAMINFO_AD_STARTED:
                // If previous ad wasn't yet completed for some reason, do it now
                completeAdIfReady();

                // The flags are set after the completion check above, so that check sees the
                // previous ad's state.
                session.postEventWithData(OpenMeasurementEvent.OM_AD_START, extras);
                adShowing = true;
                adQuartile75Reached = false;
                break;

            default:
                // do nothing
                break;
        }

        // also let the superclass handle the event
        return super.onVideoEvent(event, extras);
    }

    @Override
    public boolean handleEvent(PlayerEvent event, Bundle extras) {
        if (disabled) {
            return false;
        }
        switch(event) {
            case EVENT_AD_25_PERCENT:
                session.postEventWithData(OpenMeasurementEvent.OM_AD_25_PERCENT, extras);
                break;
            case EVENT_AD_50_PERCENT:
                session.postEventWithData(OpenMeasurementEvent.OM_AD_50_PERCENT, extras);
                break;
            case EVENT_AD_75_PERCENT:
                // Only the 75% quartile arms completion. An EVENT_AD_COMPLETE before it posts
                // nothing, and the ad is later reported as skipped.
                adQuartile75Reached = true;
                session.postEventWithData(OpenMeasurementEvent.OM_AD_75_PERCENT, extras);
                break;
            case EVENT_AD_COMPLETE:
                completeAdIfReady();
                break;
            case EVENT_VAST_CLICKED:
                // Unlike a tap, a VAST click posts an interaction even when no ad is flagged as
                // showing.
                Bundle interactionExtras = new Bundle();
                interactionExtras.putString("reason", "acceptinvitation");
                session.postEventWithData(OpenMeasurementEvent.OM_AD_USER_INTERACTION, interactionExtras);
                break;

            default:
                // do nothing
                break;
        }

        // also let the superclass handle the event
        return super.handleEvent(event, extras);
    }
}
