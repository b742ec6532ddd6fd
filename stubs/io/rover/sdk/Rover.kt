// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.sdk

import io.rover.sdk.services.EventEmitter

/** The experiences SDK: only its event emitter. Nothing initialises it here, so shared stays null. */
class Rover {
    val eventEmitter = EventEmitter()

    companion object {
        @JvmStatic
        var shared: Rover? = null
    }
}
