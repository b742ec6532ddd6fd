/*
 * Shows a UPN (a map, web page or image set with buttons) when a tone of type 1 matches one of the
 * UPN containers in the cue data, and carries out that UPN's button actions. startUpn picks the
 * container. presentUpn stores it as currentUpn and makes the listener's prepare calls, and
 * onButtonClick reads the stored UPN. For image UPNs with auto swipe, an AutoSwipeHandler timer
 * calls showNextImage repeatedly until release clears it on lifecycle destroy.
 */
package com.selrodor.live.repository

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.upn.CUEUpn
import com.selrodor.live.model.upn.CUEUpnButton
import com.selrodor.live.utils.IntentUtils
import com.selrodor.live.utils.audio.CueTriggerUtils

class UpnController(private val mListener: UpnListener) : LifecycleObserver {
    /**
     * Set by presentUpn before its type checks, so it stays set even when presentation returns
     * false. This class never clears it, and while it is set startUpn returns false.
     */
    private var currentUpn: CUEUpn? = null
    private var autoSwipeHandler: AutoSwipeHandler? = null

    /**
     * Does nothing unless an auto swipe image UPN created the handler; otherwise it restarts the
     * timer from zero.
     */
    fun startAutoSwipe() {
        autoSwipeHandler?.restart()
    }

    /**
     * Drops pending swipe messages so no showNextImage call follows destroy; the handler object
     * itself is kept.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release() {
        autoSwipeHandler?.removeCallbacksAndMessages(null)
    }

    fun startUpn(cueData: CUEData, tone: CUETone): Boolean {
        if (currentUpn != null) {
            return false
        }

        if (tone.type != 1) {
            return false
        }

        // services and its upns are asserted non-null, so cue data without them throws
        // NullPointerException. The first container whose tone matches is presented.
        val services = cueData.services!!

        for (container in services.upns!!) {
            val tone1 = CueTriggerUtils.matchesTone(container, tone)
            if (tone1) {
                val upn = container.upn
                return presentUpn(upn)
            }
        }

        return false
    }

    private fun presentUpn(upn: CUEUpn): Boolean {
        currentUpn = upn

        when (upn.type ?: return false) {
            "Map View" -> mListener.prepareMap(
                upn.lat,
                upn.lng,
                upn.locationTitle,
                upn.locationSubtitle
            )

            "Web View" -> {
                val url = upn.url
                if (TextUtils.isEmpty(url)) {
                    return false
                }

                mListener.prepareWebview(url!!)
            }

            "Image" -> {
                val images = upn.images ?: return false
                if (upn.isAutoSwipe) {
                    // Handler() binds to the calling thread's Looper, so this must run on a thread
                    // that has one.
                    autoSwipeHandler = AutoSwipeHandler(upn.autoSwipeDuration)
                }
                mListener.prepareImages(images)
                // Started after prepareImages, so the first swipe comes one full duration after
                // the images are set up.
                autoSwipeHandler?.restart()
            }

            else -> return false
        }

        // Reached only for the three handled types; every other path has already returned false.
        mListener.prepareButtons(upn.buttons)
        return true
    }

    fun onButtonClick(index: Int) {
        // Calling before a UPN is presented throws. An index outside the button list throws from
        // get, while a null list ignores the click.
        val upn = currentUpn ?: throw IllegalStateException("UPN is not running")

        val button = upn.buttons?.get(index) ?: return

        // Unknown actions are ignored; dismiss only notifies the listener and leaves currentUpn
        // set.
        when (button.action) {
            "dismiss" -> {
                mListener.cancelUpn()

            }

            "openMaps" -> {
                val intent = IntentUtils.mapIntent(
                    button.lat,
                    button.lng,
                    button.locationTitle,
                    button.locationSubtitle
                )
                mListener.startIntent(intent)
            }

            "openUrl" -> {
                val url = button.url!!

                // No intent is started when the helper returns null.
                val intent =
                    IntentUtils.smsOrMailtoIntent(url, button.title) ?: return

                mListener.startIntent(intent)
            }

            else -> {}
        }
    }

    private fun showNextImage2() {
        mListener.showNextImage()
    }

    interface UpnListener {
        fun prepareImages(images: List<String>)

        fun prepareMap(lat: Double, lng: Double, locationTitle: String?, locationSubtitle: String?)

        fun prepareWebview(url: String)

        fun showNextImage()

        fun prepareButtons(buttons: List<CUEUpnButton>)

        fun startIntent(intent: Intent)

        fun cancelUpn()
    }

    // Periodically asks the listener to show the next image.
    private inner class AutoSwipeHandler(private val delayMillis: Long) : Handler() {
        private val messageWhat = 1

        /**
         * Clearing first keeps a single pending swipe. With a duration of 3000 ms, swipes then
         * come at about 3, 6 and 9 seconds until cleared.
         */
        fun restart() {
            removeCallbacksAndMessages(null)
            sendEmptyMessageDelayed(messageWhat, delayMillis)
        }

        override fun handleMessage(msg: Message) {
            if (msg.what == messageWhat) {
                // Any duplicate is removed before rescheduling, so the loop keeps exactly one
                // pending message.
                removeMessages(messageWhat)
                showNextImage2()
                sendEmptyMessageDelayed(messageWhat, delayMillis)
            }
        }
    }
}
