/*
 * Reports Espresso idleness from whether CUE data has been supplied. setData sets the flag and
 * notifies the registered callback only for non-null data; null makes the resource busy again
 * without notifying.
 */
package com.selrodor.live.idling

import androidx.test.espresso.IdlingResource
import com.selrodor.live.model.CUEData
import java.util.concurrent.atomic.AtomicBoolean

internal class CueDataIdlingResource : IdlingResource {
    private val hasData = AtomicBoolean(false)
    private var callback: IdlingResource.ResourceCallback? = null

    fun setData(data: CUEData?) {
        hasData.set(data != null)
        if (hasData.get()) {
            callback?.onTransitionToIdle()
        }
    }

    override fun getName(): String {
        return CueDataIdlingResource::class.java.name
    }

    override fun isIdleNow(): Boolean {
        return hasData.get()
    }

    /**
     * Only the latest callback is kept, and data set before registration sends no notification.
     */
    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {
        this.callback = callback
    }
}
