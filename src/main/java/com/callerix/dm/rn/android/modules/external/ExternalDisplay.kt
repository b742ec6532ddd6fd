/*
 * Covers every non-default display with an ExternalDisplayPresentation while covering is switched
 * on, keeping at most one presentation per display id in a map. updateContents switches covering
 * on and rebuilds a presentation for each secondary display. The display listener repeats this
 * when a display is added while covering is on, and drops the entry when a display is removed.
 * unregisterAllExternalDisplayListeners switches covering off and dismisses every stored
 * presentation.
 */
package com.callerix.dm.rn.android.modules.external

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display
import timber.log.Timber

class ExternalDisplay (
        private val context: Context,
        private val displayManager: DisplayManager
) {
    /**
     * Read only on API 25 and below, where presentations are built from it.
     */
    var activity: Activity? = null

    /**
     * Keyed by display id, so each display has at most one presentation stored at a time.
     */
    private val presentations = HashMap<Int, ExternalDisplayPresentation>()

    /**
     * Set by updateContents and cleared by unregisterAllExternalDisplayListeners; decides whether
     * a newly added display gets covered.
     */
    private var contentsActive = false

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            Timber.i("ONDISPLAYADDED ")
            if (contentsActive) {
                updateContents()
            }
        }

        override fun onDisplayChanged(displayId: Int) {
            Timber.i("ONDISPLAYCHANGED ")
        }

        override fun onDisplayRemoved(displayId: Int) {
            hidePresentation(displayId)
            Timber.i("ONDISPLAYREMOVED ")
        }
    }

    init {
        displayManager.registerDisplayListener(displayListener, null)
    }

    fun updateContents() {
        contentsActive = true
        try {
            val displays = displayManager.displays
            for(display in displays) {
                // The built-in screen is skipped, so only secondary displays are covered.
                if(display.displayId != Display.DEFAULT_DISPLAY) {
                    blockExternalDisplay(display)
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "External Device notification error")
        }
    }

    fun unregisterAllExternalDisplayListeners() {
        contentsActive = false
        try {
            // The keys are copied to a list because hidePresentation removes entries from the map
            // during the loop.
            presentations.keys.toList().forEach { hidePresentation(it) }
        } catch (e: Exception) {
            Timber.w(e, "External Device unregisterExternalDisplayListener error")
        }
    }

    private fun blockExternalDisplay(display: Display) {
        try {
            // Any earlier presentation is dismissed first, so repeated updateContents calls do not
            // stack presentations on one display.
            if (presentations[display.displayId] != null) {
                hidePresentation(display.displayId)
            }

            // Up to API 25 the presentation is created with the activity, later with the given context
            val currentContext: Context? = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                activity
            } else {
                context
            }

            // If the chosen context is null, for example before an activity has started on old API
            // levels, the display stays uncovered and nothing is stored.
            currentContext?.let {
                val displayId = display.displayId
                presentations[displayId] = ExternalDisplayPresentation(it, display).also { presentation ->
                    presentation.show()
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "External Device blockExternalDisplay error")
        }
    }

    private fun hidePresentation(displayId: Int) {
        try {
            val presentation = presentations[displayId]
            if (presentation != null) {
                // The entry is removed before dismissing, so the map is already cleared even if
                // dismiss throws.
                presentations.remove(displayId)
                if(presentation.display != null) {
                    presentation.dismiss()
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "External Device hidePresentation error")
        }
    }
}
