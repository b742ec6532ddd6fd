/*
 * Base for trigger detectors, which report to callback, run between start and stop, and may react
 * to CueData.
 */
package com.selrodor.live.viewmodel

import com.selrodor.live.model.CUEData
import com.selrodor.live.viewmodel.ToneLiveData.TriggerListener

abstract class ToneSource(val callback: TriggerListener) {

    abstract val sourceName: String

    abstract fun start()
    abstract fun stop()

    open fun onCueData(data: CUEData) {}
}
