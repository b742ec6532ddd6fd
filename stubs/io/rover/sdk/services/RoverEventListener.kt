// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.sdk.services

import io.rover.sdk.data.events.RoverEvent

interface RoverEventListener {
    fun onBlockTapped(event: RoverEvent.BlockTapped) {}
    fun onExperienceDismissed(event: RoverEvent.ExperienceDismissed) {}
    fun onExperiencePresented(event: RoverEvent.ExperiencePresented) {}
    fun onExperienceViewed(event: RoverEvent.ExperienceViewed) {}
    fun onPollAnswered(event: RoverEvent.PollAnswered) {}
    fun onScreenViewed(event: RoverEvent.ScreenViewed) {}
    fun onScreenDismissed(event: RoverEvent.ScreenDismissed) {}
    fun onScreenPresented(event: RoverEvent.ScreenPresented) {}
}

/** Hands each event to the listeners added. */
class EventEmitter {
    val listeners = ArrayList<RoverEventListener>()

    /**
     * Listeners are kept but never called here, unlike Rover, which calls them as events occur.
     */
    fun addEventListener(listener: RoverEventListener) {
        listeners.add(listener)
    }
}
