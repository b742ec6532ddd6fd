/*
 * Implemented by audio that keeps playing after its screen is gone, so the screen can stop it.
 */
package com.belravel.nba.mobile.home.recycler.inlineaudioplayer

/** Audio that plays on behind a screen, which the screen stops when it goes. */
interface BackgroundAudioStateHandler {
    fun stopAudioPlayBack()
}
