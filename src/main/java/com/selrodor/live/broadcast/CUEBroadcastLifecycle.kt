/*
 * The client is created with the object but only starts listening in start. Heard triggers go to a
 * processor that is built on the first start and reused afterwards. Triggers that arrive before
 * any start find no processor and are dropped.
 */
package com.selrodor.live.broadcast

import android.content.Context
import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient
import com.selrodor.cuetv.broadcast.service.CUEBroadcastService
import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils

/**
 * Listens for BLE triggers and hands them to a BleTriggerProcessor, created on the first start.
 */
class CUEBroadcastLifecycle(context: Context) : CUEBroadcastClient.OnCueTriggerListener {
    private val appContext = context.applicationContext
    private val client = CUEBroadcastClient.create(appContext, CUEBleUtils.SERVICE_UUID, this, null)
    private var processor: BleTriggerProcessor? = null

    val requiredPermissions: Array<String>
        get() = client.requiredPermissions()

    fun start() {
        // A later start keeps the existing processor and only calls client.start again.
        if (processor == null) processor = BleTriggerProcessor(appContext, CUEBroadcastService(appContext))
        client.start()
    }

    override fun onCueTriggerHeard(trigger: String) {
        processor?.onCueTriggerHeard(trigger)
    }
}
