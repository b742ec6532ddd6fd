// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.core.permissions

/** Remembers the permissions the app reports as granted. */
class PermissionsNotifierInterface {
    val granted = HashSet<String>()

    fun permissionGranted(permissionId: String) {
        // Only records the id; Rover also notifies its subscribers.
        granted.add(permissionId)
    }
}
