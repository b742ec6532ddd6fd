// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.core

import android.app.Application
import io.rover.campaigns.core.container.Assembler
import io.rover.campaigns.core.events.UserInfoInterface
import io.rover.campaigns.core.permissions.PermissionsNotifierInterface

class CoreAssembler(
    val applicationToken: String,
    val application: Application,
    val urlSchemes: List<String>,
    val associatedDomains: List<String>
) : Assembler {
    /**
     * Only these two services are registered, unlike the Rover SDK, whose core assembler also sets
     * up its networking.
     */
    override fun assemble(services: MutableMap<Class<*>, Any>) {
        services[UserInfoInterface::class.java] = UserInfoInterface()
        services[PermissionsNotifierInterface::class.java] = PermissionsNotifierInterface()
    }
}
