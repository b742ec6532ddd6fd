// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.ticketmaster

import io.rover.campaigns.core.container.Assembler

class TicketmasterAssembler : Assembler {
    override fun assemble(services: MutableMap<Class<*>, Any>) {
        services[TicketmasterAuthorizer::class.java] = TicketmasterAuthorizer()
    }
}

/** Keeps the Ticketmaster member the app reports. */
class TicketmasterAuthorizer {
    var memberId: String? = null

    fun setCredentials(id: String, email: String?, firstName: String?) {
        // Drops email and first name, which Rover's authorizer keeps.
        memberId = id
    }

    fun clearCredentials() {
        memberId = null
    }
}
