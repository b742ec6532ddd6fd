/*
 * Drives ExternalDisplay from app activity lifecycle callbacks. A resume starts covering external
 * displays and a pause removes the coverings. Start and destroy track the activity used as the
 * presentation context on older API levels. The ExternalDisplay, and with it its display listener
 * registration, is created on the first callback that touches it.
 */
package com.callerix.dm.rn.android.modules.external

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle

class ExternalDisplayBlockerActivityLifecycleListener (
        private val context: Context
) : Application.ActivityLifecycleCallbacks {

    private val externalDisplay: ExternalDisplay by lazy {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        ExternalDisplay(context, displayManager)
    }

    override fun onActivityPaused(activity: Activity) {
        externalDisplay.unregisterAllExternalDisplayListeners()
    }

    override fun onActivityStarted(activity: Activity) {
        externalDisplay.activity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the stored one, so a reference to a newer
        // started activity survives an older one's destruction.
        if(externalDisplay.activity == activity) {
            externalDisplay.activity = null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        externalDisplay.updateContents()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
}
