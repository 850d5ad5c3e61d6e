package com.galrenex.zigbee

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.galrenex.common.manager.fabric.FabricManagerService
import com.galrenex.common.manager.related_devices.RelatedDevicesManagerService
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManagerService
import com.galrenex.common.setting_config.SecureConfigManager
import cube.CubeBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The bridge stand-in and the Zigbee service started as AppLauncher starts it, on the test broker 127.0.0.1:1884. */
internal object ZigbeeRig {
    const val PLUG = "0x00124b0029a1b2c1"
    const val SWITCH = "0x00124b0029a1b2c2"
    const val SENSOR = "0x00124b0029a1b2c3"

    fun start(): Pair<CubeBridge, ZigbeeService> {
        // Must precede SecureConfigManager.initialize, which uses the AndroidKeyStore.
        TestKeyStore.install()
        val app = RuntimeEnvironment.getApplication()
        SecureConfigManager.initialize(app)
        // The app's in-process manager services, bound as the manifest lets the system bind them.
        fun <T : Service> bindable(cls: Class<T>) = shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, cls), Robolectric.buildService(cls).create().get().onBind(Intent(app, cls))
        )
        bindable(FabricManagerService::class.java)
        bindable(RelatedDevicesManagerService::class.java)
        bindable(SupportMatterSubDevicesManagerService::class.java)
        // The bridge starts before the Zigbee service, so it is already on the broker when the
        // service connects.
        val bridge = CubeBridge("tcp://127.0.0.1:1884", null)
        bridge.start()
        // Flags 0 and start id 1.
        val service = Robolectric.buildService(ZigbeeService::class.java).create().startCommand(0, 1).get()
        // Both the MQTT link and the bridge's online flag must be up before a test sends anything.
        waitUntil { ZigbeeManager.isMqttConnected() && TopicHandler.online }
        return bridge to service
    }

    /** Runs [block] off the main thread while the main looper keeps turning. */
    fun <T> pumping(seconds: Long = 30, block: suspend () -> T): T {
        // On the IO dispatcher, so work in block does not wait on the main looper that waitUntil
        // keeps idling.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        waitUntil(seconds) { result.isCompleted }
        // The result is already complete here; await rethrows any exception from block.
        return runBlocking { result.await() }
    }

    fun waitUntil(seconds: Long = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            // Fails with "timed out" once the deadline passes; the condition is checked at least
            // once, even with 0 seconds.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Robolectric's paused main looper runs nothing until it is idled, so queued
            // main-thread work would otherwise never run.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
