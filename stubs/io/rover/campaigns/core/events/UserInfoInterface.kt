// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.core.events

/** The user's attributes as the SDK would send them with its events. */
class UserInfoInterface {
    /**
     * Attributes live in memory only, unlike Rover, which persists them.
     */
    val currentUserInfo = HashMap<String, Any>()

    fun update(updateBlock: (attributes: HashMap<String, Any>) -> Unit) {
        updateBlock(currentUserInfo)
    }
}
