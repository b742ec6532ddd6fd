// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.sdk.data.events

class Screen(val id: String)

sealed class RoverEvent {
    /**
     * These events carry no data, unlike Rover's, which include the experience.
     */
    class BlockTapped : RoverEvent()
    class ExperienceDismissed : RoverEvent()
    class ExperiencePresented : RoverEvent()
    class ExperienceViewed : RoverEvent()
    class PollAnswered : RoverEvent()
    class ScreenViewed(val screen: Screen) : RoverEvent()
    class ScreenDismissed(val screen: Screen) : RoverEvent()
    class ScreenPresented(val screen: Screen) : RoverEvent()
}
