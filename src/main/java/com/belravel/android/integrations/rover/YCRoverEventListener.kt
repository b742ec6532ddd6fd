/*
 * Bridges Rover SDK screen events into AnalyticsManager page views. onScreenPresented starts a
 * page view keyed by screen id, and onScreenDismissed ends it with the value saved then; both act
 * only while a session exists, and every other callback defers to the listener's default.
 */
package com.belravel.android.integrations.rover

import com.belravel.common.android.analytics.AnalyticsManager

import io.rover.sdk.data.events.RoverEvent
import io.rover.sdk.services.RoverEventListener

class YCRoverEventListener: RoverEventListener {

    /**
     * Maps a screen id to the value startPageView returned. Presenting the same screen again
     * overwrites its entry, and entries are never removed.
     */
    private val analyticsEvents = mutableMapOf<String, String>()

    override fun onBlockTapped(event: RoverEvent.BlockTapped) {
        super.onBlockTapped(event)
    }

    override fun onExperienceDismissed(event: RoverEvent.ExperienceDismissed) {
        super.onExperienceDismissed(event)
    }

    override fun onExperiencePresented(event: RoverEvent.ExperiencePresented) {
        super.onExperiencePresented(event)
    }

    override fun onExperienceViewed(event: RoverEvent.ExperienceViewed) {
        super.onExperienceViewed(event)
    }

    override fun onPollAnswered(event: RoverEvent.PollAnswered) {
        super.onPollAnswered(event)
    }

    override fun onScreenViewed(event: RoverEvent.ScreenViewed) {
        super.onScreenViewed(event)
    }

    override fun onScreenDismissed(event: RoverEvent.ScreenDismissed) {
        // If the screen was presented with no session, the lookup yields null and that null is
        // passed to endPageView.
        if(AnalyticsManager.currentSession != null) AnalyticsManager.endPageView(analyticsEvents[event.screen.id])
    }

    override fun onScreenPresented(event: RoverEvent.ScreenPresented) {
        if(AnalyticsManager.currentSession != null) analyticsEvents[event.screen.id] = AnalyticsManager.startPageView("ROVER_SCREEN", event.screen.id, null, null)
    }
}
