package com.galrenex.localscene

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LocalSceneLog
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.util.Collections

/** The scene service started as AppLauncher starts it, single-switch lamps (UIID 1) online in the cloud, and every scene log collected through ILocalSceneService. */
internal object SceneRig {
    /**
     * Written by the collector on Dispatchers.Default and read from the test thread, hence the
     * synchronized list.
     */
    val logs: MutableList<LocalSceneLog> = Collections.synchronizedList(mutableListOf())
    /** When the lamp last went on, by its id. */
    val switchedOn = mutableMapOf<String, Long>()

    fun start(vararg lamps: Pair<String, String>, scenes: List<LocalSceneEntity>) = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        ServiceManager.localSceneService = Robolectric.buildService(LocalSceneService::class.java).create().startCommand(0, 1).get()
        val events = ServiceManager.localSceneService!!.localSceneLogEvents
        // The collector is never cancelled, so logs from earlier starts stay in the list; logsOf
        // filters by scene id.
        CoroutineScope(Dispatchers.Default).launch { events.collect { logs.add(it) } }
        // Subscribe before any lamp changes, or the first runs' logs could be missed.
        waitUntil(20) { events.subscriptionCount.value > 0 }
        for ((id, state) in lamps) {
            // Each lamp is stored before its status is set.
            DeviceRepository.getInstance(context).saveDevice(DeviceEntity(id, "zigbee", id, uiId = 1))
            DeviceStatusManager.updateDeviceStatus(id, true, mapOf("switch" to state))
        }
        scenes.forEach { LocalSceneRepository.getInstance(context).insertScene(it) }
    }

    /**
     * Extra params join the switch condition in one map, e.g. "args" to mapOf("expire" to 0.02).
     */
    fun onTrigger(id: String, vararg params: Pair<String, Any>) = TriggerSource("device", deviceId = id, deviceParams = mapOf("switch" to "on", *params))

    /**
     * Iterating a synchronized list needs its lock, or a concurrent add from the collector can
     * fail the filter.
     */
    fun logsOf(relatedId: String) = synchronized(logs) { logs.filter { it.relatedId == relatedId } }

    /** Turns the lamp on (off and on again while the scene's listener may not watch it yet) until [relatedId] logs a run. */
    fun switchOnUntilRun(id: String, relatedId: String, attemptSeconds: Long = 5): LocalSceneLog {
        // Up to 6 attempts of attemptSeconds each, so 30 s of waiting with the default before it
        // gives up.
        repeat(6) {
            DeviceStatusManager.updateDeviceStatus(id, true, mapOf("switch" to "off"))
            // The status flow is conflated: "on" is set only once it has taken "off", else both merge into no change.
            waitUntil(20) { runBlocking { DeviceStatusManager.observeDeviceStatus(id).first() }?.status?.get("switch") == "off" }
            // Taken before "on" is set, so delays measured from it are never undercounted.
            switchedOn[id] = System.currentTimeMillis()
            DeviceStatusManager.updateDeviceStatus(id, true, mapOf("switch" to "on"))
            val end = System.currentTimeMillis() + attemptSeconds * 1000
            while (System.currentTimeMillis() < end) {
                // May return a log from an earlier attempt, the first one recorded for this scene.
                logsOf(relatedId).firstOrNull()?.let { return it }
                Thread.sleep(50)
            }
        }
        throw AssertionError("scene $relatedId never ran")
    }

    /**
     * The condition is checked at least once; after the given seconds assertTrue fails with "timed
     * out".
     */
    fun waitUntil(seconds: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }
}
