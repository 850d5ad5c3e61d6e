package com.galrenex.zigbee

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.eventbus.ZigbeeWsEventBus.ZigbeeEvent.OtaProgress
import com.galrenex.common.eventbus.ZigbeeWsEventBus.ZigbeeEvent.OtaResult
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sub-device OTA upgrade: the app's request reaches the bridge, its progress events come out as upgrading, and its finish leaves the device on the new firmware. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeOtaUpgradeTest {
    @Test
    fun upgradeRunsToFinish() {
        val (bridge, service) = ZigbeeRig.start()
        val events = CopyOnWriteArrayList<ZigbeeWsEventBus.ZigbeeEvent>()
        val watcher = CoroutineScope(Dispatchers.IO)
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG) != null }
            watcher.launch { ZigbeeWsEventBus.events.collect { events += it } }
            Thread.sleep(200)
            service.handleSubDeviceUpgrade(ZigbeeRig.PLUG, JSONObject().put("version", "1.0.5"))
            ZigbeeRig.waitUntil(60) { events.any { it is OtaResult && it.upgradeState == "finish" } }
            val progress = events.filterIsInstance<OtaProgress>().filter { it.serialNumber == ZigbeeRig.PLUG }
            assertTrue(progress.isNotEmpty())
            assertEquals(100, progress.last().otaPercentage?.toInt())
            assertNull(service.getActiveOtaState(ZigbeeRig.PLUG))
            ZigbeeRig.waitUntil { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG)?.rawMessage?.firmwareVersion == "1.0.5" }
        } finally {
            watcher.cancel()
            bridge.stop()
        }
    }
}
