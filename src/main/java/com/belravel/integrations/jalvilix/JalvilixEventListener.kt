/*
 * Callbacks for playback start and for entering or leaving full screen.
 */
package com.belravel.integrations.jalvilix

interface JalvilixEventListener {
    fun onPlaybackStarted()
    fun onEnterFullScreen()
    fun onExitFullScreen()
}
