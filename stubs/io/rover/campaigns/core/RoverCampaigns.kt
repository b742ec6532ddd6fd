// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.core

import android.content.Context
import io.rover.campaigns.core.container.Assembler

/** The SDK's container: each assembler registers its services, resolved by their class. */
class RoverCampaigns private constructor(assemblers: Array<out Assembler>) {
    private val services = HashMap<Class<*>, Any>()

    init {
        assemblers.forEach { it.assemble(services) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(type: Class<T>): T? = services[type] as T?

    fun <T> resolveSingletonOrFail(type: Class<T>): T =
        resolve(type) ?: throw RuntimeException("No " + type.name + " registered")

    companion object {
        @JvmStatic
        var shared: RoverCampaigns? = null
            private set

        @JvmStatic
        fun initialize(vararg assemblers: Assembler) {
            shared = RoverCampaigns(assemblers)
        }

        @JvmStatic
        fun installSaneGlobalHttpCache(context: Context) {}
    }
}
