// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.location

import io.rover.campaigns.core.container.Assembler

/**
 * Registers nothing and ignores the three flags, unlike Rover's.
 */
class LocationAssembler(
    val trackInBackground: Boolean,
    val allowLocationTrackingOnDemand: Boolean,
    val allowRemoteStartTrackingInBackground: Boolean
) : Assembler
