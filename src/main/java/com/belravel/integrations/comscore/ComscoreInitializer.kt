/*
 * Starts comScore analytics on a background thread. It builds a publisher configuration, adds it
 * to the global Analytics configuration, and then calls Analytics.start with the injected context.
 */
package com.belravel.integrations.comscore

import android.content.Context
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import javax.inject.Inject
import org.jetbrains.anko.doAsync

class ComscoreInitializer @Inject constructor(private val context: Context) {
    fun initComScore() {
        // Nothing guards against repeat calls, and each call adds another publisher client.
        doAsync {
            //start Comscore service and pass the configuration
            var configuration = PublisherConfiguration.Builder()
                    .publisherId("YOUR_COMSCORE_PUBLISHER_ID")
                    .build()
            var thing = Analytics.getConfiguration()
            thing.addClient(configuration)
            Analytics.start(context)
        }
    }
}
