/*
 * Handles triggers heard over BLE. It loads CUEData from the network through a LiveData observed
 * forever from construction. Each trigger may be relayed through the broadcast service in binary
 * form. A notification is shown for a trigger that belongs to a UPN with BLE enabled. A trigger
 * that arrives before data is held and replayed from handleData once data is delivered.
 */
package com.selrodor.live.broadcast

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.Observer
import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient
import com.selrodor.cuetv.broadcast.service.CUEBroadcastService
import com.selrodor.cuetv.broadcast.utils.CUEBroadcastUtils
import com.selrodor.live.CUEActivity
import com.selrodor.live.model.CUEData
import com.selrodor.live.notification.NotificationHelper
import com.selrodor.live.repository.CueStore
import com.selrodor.live.repository.data.CueDataRepository
import com.selrodor.live.repository.data.CueJsonParser
import com.selrodor.live.repository.data.CueLocalDataSource
import com.selrodor.live.repository.data.CueNetworkDataSource
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.audio.CueTriggerUtils

class BleTriggerProcessor(
        private val context: Context,
        private val broadcastService: CUEBroadcastService?
) : CUEBroadcastClient.OnCueTriggerListener {

    private val dataObserver: Observer<CUEData> = Observer { data -> handleData(data) }
    private var cueData: CUEData? = null
    /**
     * Holds only the latest early trigger; an earlier one is overwritten.
     */
    private var pendingTrigger: String? = null

    init {
        AppExecutors.init()
        CueStore.init(context)
        val mDataRepo = CueDataRepository(
                context,
                CueLocalDataSource(context),
                CueNetworkDataSource(context),
                CueJsonParser(context)
        )
        mDataRepo.loadFromNetwork().observeForever(dataObserver)
    }

    /**
     * Null data keeps the previous cueData, but the pending trigger is still replayed; with no
     * data yet it is simply queued again.
     */
    private fun handleData(data: CUEData?) {
        data?.let {
            cueData = it
        }
        pendingTrigger?.let { onCueTriggerHeard(it) }
    }

    override fun onCueTriggerHeard(trigger: String) {
        Log.i(TAG, "BLE Trigger heard: $trigger")
        if (cueData == null) {
            pendingTrigger = trigger
            return
        }
        pendingTrigger = null
        // Relay happens only when a service was supplied and the data enables it; the trigger is
        // encoded as 16-bit values before sending.
        var relayEnabled = cueData!!.isBleRelayEnabled
        if (broadcastService != null && relayEnabled) {
            val bleTrigger = CUEBroadcastUtils.convertIndicesToByteArray(trigger)
            broadcastService.broadcast(bleTrigger)
        }
        // check to see if the trigger belongs to an upn and do the notification
        for (upn in cueData!!.services!!.upns ?: return) {
            if (CueTriggerUtils.findTrigger(upn, trigger) != null) {
                val upnInfo = upn.upn
                // This return ends the whole method, so later UPNs are not checked once a matching
                // UPN has BLE disabled.
                if (!upnInfo.isBleEnabled) {
                    return
                }
                if (!ToneBroadcaster.isSuppressed(context, trigger)) {
                    // The trigger is passed on only when bleShowUpnOnTap is set, and reaches
                    // CUEActivity as the arg:trigger extra.
                    showNotification(upnInfo.bleTitle!!, upnInfo.bleBody,
                            if (upnInfo.bleShowUpnOnTap) trigger else null)
                }
            }
        }
    }

    private fun showNotification(title: String, body: String?, trigger: String?) {
        val i = Intent(context, CUEActivity::class.java)
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // replaces any existing task stack.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        if (trigger != null) i.putExtra("arg:trigger", trigger)
        NotificationHelper.showNotification(context, title, body, i)
    }

    companion object {
        private const val TAG = "CUEBleTriggerProcessor"
    }
}
