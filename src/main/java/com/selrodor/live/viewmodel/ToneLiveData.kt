/*
 * A MediatorLiveData that gives one CUETone per trigger. Three sources report triggers through
 * HeardTriggerListener: audio detection, broadcasts and MQTT. Each report goes through buildTone,
 * which looks the trigger up in maps rebuilt from every CueData that arrives via attachSource,
 * then the result is posted. Sources run only while the LiveData is observed: onActive starts them
 * and onInactive stops them. RestoreTriggerStore holds UPN cooldown stamps and the last valid
 * trigger, which is replayed when CueData arrives so a running show survives an app restart.
 */
package com.selrodor.live.viewmodel

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUETriggerable
import com.selrodor.live.model.lightshow.LightShow
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.model.upn.CUEUpnContainer
import com.selrodor.live.repository.RestoreTriggerStore
import com.selrodor.live.repository.ToneWatcher
import com.selrodor.live.utils.audio.CueTriggerUtils
import com.selrodor.live.utils.mapping.LightShowsMapper
import com.selrodor.live.utils.audio.mapping.SelfieCamsMapper
import com.selrodor.live.utils.mapping.TriviaGameMapper
import com.selrodor.live.utils.audio.mapping.UpnContainersMapper

class ToneLiveData(context: Context) : MediatorLiveData<CUETone>() {

    companion object {
        private const val TAG = "CUEToneLiveData"
        private const val DEBUG = false
    }

    /**
     * In buildTone, mode 2 means live mode and returns the trigger as is. Any other mode goes
     * through the demo, ignore and service lookups. detectionLatency is carried into the tone
     * unchanged.
     */
    interface TriggerListener {
        fun onTriggerHeard(
            mode: Int,
            trigger: String,
            detectionLatency: Long,
            source: ToneSource?
        )
    }

    /**
     * Inner, so it can call the outer buildTone and postValue. postValue may be called from any
     * thread, which lets sources report from wherever they hear a trigger. Each report is stamped
     * with the current wall-clock time.
     */
    private inner class HeardTriggerListener : TriggerListener {
        override fun onTriggerHeard(
            mode: Int,
            tone: String,
            detectionLatency: Long,
            source: ToneSource?
        ) {
            if (DEBUG) {
                Log.d(TAG, "heardTrigger($tone, mode=$mode, latency=$detectionLatency, source=${source?.sourceName})")
            }
            val triggerSource =
                RestoreTriggerStore.TriggerSource(
                    mode,
                    tone,
                    detectionLatency,
                    System.currentTimeMillis()
                )
            val data = buildTone(triggerSource, sender = source)
            postValue(data)
        }
    }

    private val appContext: Context = context.applicationContext

    /**
     * Current CueData (last received).
     */
    private var CUEData: CUEData? = null

    private val heardListener: TriggerListener
    private val cueDataStore: ToneWatcher
    private val triggerStore: RestoreTriggerStore
    private val lightShowParser: LightShowsMapper
    private val selfieCamParser: SelfieCamsMapper
    private val triviaParser: TriviaGameMapper
    private val upnParser: UpnContainersMapper
    /**
     * These maps are replaced whole on each CueData. A parser that returns null leaves an empty
     * map, so every lookup of that kind misses.
     */
    private var lightShowsByTrigger: Map<String, LightShow> = emptyMap()
    private var selfieCamsByTrigger: Map<String, SelfieCam> = emptyMap()
    private var triviaGamesByTrigger: Map<String, TriviaGame> = emptyMap()
    private var upnContainersByTrigger: Map<String, CUEUpnContainer> = emptyMap()
    /**
     * Keyed by service id. registerServices only adds to it and never clears it, so services from
     * earlier CueData stay reachable by id; an equal id replaces the older entry.
     */
    private val triggerablesById: SparseArray<CUETriggerable> = SparseArray<CUETriggerable>()

    /**
     * Triggers of demo vews (LS, SC, TG).
     */
    private val demoTriggers: MutableMap<String, CUETriggerable> = HashMap()

    /**
     * Demo triggers to ignore.
     */
    private val ignoredTones: MutableSet<String>

    /**
     * List of trigger detectors/event source.
     */
    private val handlers: MutableList<ToneSource>

    init {
        // buildTone checks demoTriggers before this set, so a tone listed here still plays when it
        // is registered as a demo trigger.
        val ignoredTones = appContext.resources.getStringArray(R.array.cue_demo_triggers)
        this.ignoredTones = mutableSetOf(*ignoredTones)
        heardListener = HeardTriggerListener()
        cueDataStore = ToneWatcher(context)
        triggerStore = RestoreTriggerStore(context)
        lightShowParser = LightShowsMapper()
        selfieCamParser = SelfieCamsMapper()
        triviaParser = TriviaGameMapper()
        upnParser = UpnContainersMapper()
        // The order of this list is the order in which onCueData, start and stop reach the
        // sources.
        handlers = ArrayList()

        // Audio detection.
        handlers.add(EngineToneSource(context, heardListener))

        // Broadcastreceiver detection
        handlers.add(BroadcastToneSource(context, heardListener))

        // MQTT broadcaster events.
        handlers.add(MqttToneSource(context, heardListener))
    }

    /**
     * Registers the services and demo triggers of a newly received CueData
     * and restores a saved trigger.
     */
    private val dataObserver: Observer<CUEData?> =
        Observer data@{ data: CUEData? ->
            if (DEBUG) Log.d(TAG, "CUEData update " + if (data != null) "successful" else "failed")
            // A null update keeps the previous CueData, maps and registrations.
            if (data == null) return@data
            CUEData = data
            val services = data.services
            // Without services, sources are not told about the new data and no maps are rebuilt.
            if (services == null) return@data
            for (handler in handlers) {
                handler.onCueData(data)
            }
            cueDataStore.updateConfig(data)
            // The maps must be rebuilt before registerDemoTriggers, which looks demo triggers up
            // in them.
            lightShowsByTrigger = lightShowParser.parse(data) ?: emptyMap()
            selfieCamsByTrigger = selfieCamParser.parse(data) ?: emptyMap()
            triviaGamesByTrigger = triviaParser.parse(data) ?: emptyMap()
            upnContainersByTrigger = upnParser.parse(data) ?: emptyMap()
            registerServices(services.lightShows)
            registerServices(services.selfieCams)
            registerServices(services.triviaGames)
            registerServices(services.upns)
            registerDemoTriggers(data)
            // A saved trigger is rebuilt with its stored mode, latency and timestamp. If it has
            // expired, buildTone clears the store, so it is not replayed again.
            val source = triggerStore.load()
            if (source != null) {
                val tone = buildTone(source, null)
                postValue(tone)
            }
        }

    /**
     * Type codes 2, 3 and 4 select the light show, selfie cam and trivia maps in
     * registerDemoTrigger.
     */
    private fun registerDemoTriggers(data: CUEData) {
        // Demo triggers are registered if they are part of the API,
        // otherwise the fallback triggers are registered.
        demoTriggers.clear()
        val resources = appContext.resources
        val lsFallbackTrigger = resources.getString(R.string.cue_demo_ls_trigger_03)
        registerDemoTrigger(
            2,
            data.demoTriggerLightShow,
            lsFallbackTrigger
        )
        val scFallbackTrigger = resources.getString(R.string.cue_demo_sc_trigger_03)
        registerDemoTrigger(
            3,
            data.demoTriggerSelfieCam,
            scFallbackTrigger
        )
        val tgFallbackTrigger = resources.getString(R.string.cue_demo_trivia_trigger_03)
        registerDemoTrigger(
            4,
            data.demoTriggerTrivia,
            tgFallbackTrigger
        )
    }

    /**
     * @param type 2 = light show, 3 = selfie cam, 4 = trivia game
     */
    private fun registerDemoTrigger(
        type: Int,
        trigger: String?,
        fallbackTrigger: String?
    ) {
        // The fallback is retried with a null fallback of its own, so recursion goes at most one
        // level deep.
        if (trigger == null) {
            if (fallbackTrigger != null) {
                // Register the fallback instead
                registerDemoTrigger(type, fallbackTrigger, null)
            }
            return
        }
        val triggerable: CUETriggerable?
        when (type) {
            2 -> triggerable = (lightShowsByTrigger)[trigger]
            3 -> triggerable = (selfieCamsByTrigger)[trigger]
            4 -> triggerable = (triviaGamesByTrigger)[trigger]
            else -> return
        }
        // Example: if the API demo trigger is missing from the light show map, the fallback is
        // tried. If that is missing too, no demo trigger is registered for that type.
        if (triggerable != null) {
            demoTriggers[trigger] = triggerable
        } else if (fallbackTrigger != null) {
            // Register the fallback instead
            registerDemoTrigger(type, fallbackTrigger, null)
        }
    }

    /**
     * Entries must be non-null, because each one is dereferenced to get its service id.
     */
    private fun registerServices(services: List<CUETriggerable?>?) {
        if (services == null) {
            return
        }
        for (triggerable in services) {
            triggerablesById.put(triggerable!!.getService().id, triggerable)
        }
    }

    fun attachSource(source: LiveData<CUEData?>) {
        addSource(source, dataObserver)
    }

    /**
     * Injects a tone by hand as mode 0 with zero latency and no sender, so it gets the full
     * buildTone handling, including logging and saving.
     */
    fun processTone2(tone: String) {
        if (DEBUG) Log.d(TAG, "processTone($tone)")
        val source = RestoreTriggerStore.TriggerSource(
            0,
            tone,
            0,
            System.currentTimeMillis()
        )
        val data = buildTone(source, null)
        postValue(data)
    }

    /**
     * Starts the service with the given id without a tone.
     */
    fun processToneFromLightShow2(serviceId: Int) {
        // Bypasses buildTone, so no cooldown, expiry check or saving applies. The tone is built
        // from the stored service id and type with an empty trigger string.
        if (DEBUG) Log.d(TAG, "processToneFromLightShow($serviceId)")
        val triggerable: CUETriggerable? = triggerablesById[serviceId]
        if (triggerable == null) {
            return
        }
        if (DEBUG) Log.d(TAG, "start service from LS ($serviceId)")
        val value =
            CUETone.fromLightShow(
                triggerable.service.id,
                "",
                triggerable.type
            )
        postValue(value)
    }

    fun processLightShowTrigger(trigger: String) {
        if (DEBUG) Log.d(TAG, "processTriggerFromLightShow($trigger)")
        // Runs the trigger through buildTone, with all its cooldown and saving side effects, then
        // posts a light-show tone made only from the resolved id and type.
        val source = RestoreTriggerStore.TriggerSource(
            0,
            trigger,
            0,
            System.currentTimeMillis()
        )
        val tone = buildTone(source, null)
        val value =
            CUETone.fromLightShow(
                tone.id,
                "",
                tone.type
            )
        postValue(value)
    }

    /**
     * @see androidx.lifecycle.LiveData.onActive
     */
    override fun onActive() {
        if (DEBUG) Log.d(TAG, "onActive()")
        // Sources start after the LiveData becomes active. onInactive stops them in reverse order,
        // before its super call.
        super.onActive()
        for (handler in handlers) {
            handler.start()
        }
    }

    /**
     * @see androidx.lifecycle.LiveData.onInactive
     */
    override fun onInactive() {
        if (DEBUG) Log.d(TAG, "onInactive()")
        for (handler in handlers) {
            handler.stop()
        }
        super.onInactive()
    }

    /**
     * Builds a CUETone from tone and time data.
     */
    private fun buildTone(source: RestoreTriggerStore.TriggerSource, sender: ToneSource?): CUETone {
        // Resolution order is: empty tone, live mode, demo trigger, ignored tone, UPN, trivia,
        // light show, selfie cam, otherwise empty. A trigger found in several maps takes the first
        // match in this order.
        val tone = source.tone
        var triggerable: CUETriggerable? = null
        var data: CUETone? = null
        if (TextUtils.isEmpty(tone)) {
            return CUETone.empty("")
        }
        // Live mode
        if (2 == source.mode) {
            // The emptiness check above guarantees that tone is non-null here.
            return CUETone.live(tone!!)
        }
        val detectionLatency = source.detectionLatency
        val timestamp = source.timestamp
        if (demoTriggers.containsKey(tone)) {
            triggerable = demoTriggers[tone]
            if (triggerable == null) {
                return CUETone.empty(tone)
            }
            return CUETone.demo(triggerable, tone, detectionLatency, timestamp)
        }
        if (ignoredTones.contains(tone)) {
            return CUETone.empty(tone)
        }
        // The cooldown uses the wall clock at processing time, not the trigger's timestamp.
        // Example: cooldown 60000 with a stamp at 1000000 and now 1030000 gives 30000 < 60000, so
        // the result is empty. At 1070000 it passes and the stamp moves to 1070000.
        if (upnContainersByTrigger.containsKey(tone)) {
            triggerable = (upnContainersByTrigger)[tone]
            if (triggerable == null) {
                // Reached only if the key maps to a null value.
                throw RuntimeException("Fail to find service for tone=$tone")
            }
            val cooldownMs: Long = (triggerable as CUEUpnContainer).upn.cooldown
            val now: Long = System.currentTimeMillis()
            val hasCooldown = cooldownMs > 0
            val storedHeard: Long = triggerStore.getCooldown(tone)

            // There is a saved cooldown stamp and cooldown is enabled, check if the
            // current timestamp happened during cooldown
            if (storedHeard > 0 && hasCooldown && (now - storedHeard < cooldownMs)) {
                return CUETone.empty(tone)
            }
            // Cooldown has expired or is not enabled. Store the new timestamp
            if (hasCooldown) {
                triggerStore.saveCooldown(tone, now)
            }
            data = CUETone.fromTrigger(triggerable, tone, detectionLatency, timestamp)
        } else if (triviaGamesByTrigger.containsKey(tone)) {
            triggerable = (triviaGamesByTrigger)[tone]
            if (triggerable == null) {
                throw RuntimeException("Fail to find service for tone=$tone")
            }
            data = CUETone.fromTrigger(triggerable, tone, detectionLatency, timestamp)
        } else if (lightShowsByTrigger.containsKey(tone)) {
            triggerable = (lightShowsByTrigger)[tone]
            if (triggerable == null) {
                throw RuntimeException("Fail to find service for tone=$tone")
            }
            data = CUETone.fromTrigger(triggerable, tone, detectionLatency, timestamp)
        } else if (selfieCamsByTrigger.containsKey(tone)) {
            triggerable = (selfieCamsByTrigger)[tone]
            if (triggerable == null) {
                throw RuntimeException("Fail to find service for tone=$tone")
            }
            data = CUETone.fromTrigger(triggerable, tone, detectionLatency, timestamp)
        } else {
            return CUETone.empty(tone)
        }
        // TODO: Handle similar trigger on different service?
        if (CueTriggerUtils.isToneExpired(triggerable, data)) {
            // Trigger is outside the show time
            Log.i(TAG, "Trigger is ignored as far it is ourside the show time")
            // Clearing the store drops the saved trigger so the next CueData does not replay an
            // expired one.
            triggerStore.clear()
            return CUETone.ignore(triggerable, tone)
        }
        // Demo tones are neither logged to cueDataStore nor saved for restart.
        if (!data.isDemo) {
            // Log the tone unless it came from MQTT and keep it for a restart
            if (sender !is MqttToneSource) {
                // Restored tones have no sender, so they are logged again.
                cueDataStore.onTone(data)
            }
            if (CueTriggerUtils.hasValidLength(triggerable)) {
                Log.i(TAG, "Save trigger in case of app restart")
                // The original TriggerSource is saved with its first timestamp, so a restore
                // rebuilds the same timing.
                triggerStore.save(source)
            }
        }
        return data
    }
}
