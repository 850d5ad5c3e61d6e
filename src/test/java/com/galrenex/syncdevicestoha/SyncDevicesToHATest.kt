package com.galrenex.syncdevicestoha

import android.os.Looper
import com.galrenex.common.model.HASyncDeviceItem
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.galrenex.testing.DeviceKeyStore
import cube.CubeBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The panel's supported Zigbee devices are read from cube-connector-ha and synced to HA; the read-back shows them synced. */
@RunWith(RobolectricTestRunner::class)
class SyncDevicesToHATest {
    /**
     * The plug's serial number; the same string identifies it in the table and in
     * HASyncDeviceItem.
     */
    private val plug = "00124b0029a1b2c1"
    /**
     * One paired, online plug with the power capability; haSupported lists power and synced is
     * empty, so it starts as supported but not synced.
     */
    private val table = """
        {"network": {}, "joinable": [],
         "paired": [{"information": {"serialNumber": "$plug", "displayCategory": "plug",
                                     "capabilities": [{"capability": "power", "permission": "1100"}]},
                     "online": true, "state": {"power": {"powerState": "off"}}}],
         "ha": {"brokerConfig": null, "synced": [], "haSupported": ["power"], "instance": {"link": null, "devices": []}}}
    """
    /**
     * The bridge serves this table on the same local broker the service connects to.
     */
    private val cube = CubeBridge("tcp://127.0.0.1:1884", table)
    private var controller: ServiceController<SyncDevicesToHAService>? = null

    /**
     * Runs [block] on the IO dispatcher while this thread idles the main looper, so work the block
     * waits on can run there; the limit is 20 s.
     */
    private fun <T> await(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        val end = System.currentTimeMillis() + 20_000
        while (!result.isCompleted) {
            check(System.currentTimeMillis() < end) { "not done in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return result.getCompleted()
    }

    @After
    fun stop() {
        controller?.destroy()
        cube.stop()
    }

    @Test
    fun supportedDeviceIsSyncedToHA() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        cube.start()
        controller = Robolectric.buildService(SyncDevicesToHAService::class.java).create()
        val service = controller!!.get()
        // Queries made before the MQTT connection is up would have nobody to answer them.
        await { while (!MQTTConfigManager.mqttManager.isMqttConnected()) Thread.sleep(50) }

        assertEquals(listOf(HASyncDeviceItem(true, false, plug)), await { service.queryHASupportDevice("HA") })
        assertEquals(true, await { service.handleSyncHADevice(listOf(plug)) })
        assertEquals(listOf(HASyncDeviceItem(true, true, plug)), await { service.queryHASupportDevice("HA") })
    }
}
