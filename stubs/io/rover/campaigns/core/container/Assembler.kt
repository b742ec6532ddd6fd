// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.core.container

/** Registers the services of one part of the SDK. */
interface Assembler {
    fun assemble(services: MutableMap<Class<*>, Any>) {}
}
