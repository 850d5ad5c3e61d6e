package com.galrenex.zigbee

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.ota.Cube
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sub-device OTA check: the cloud's check request reaches the bridge, and its result ends the check with the newer image. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeOtaCheckTest {
    @Test
    fun checkFindsNewerImage() {
        val (bridge, service) = ZigbeeRig.start()
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG) != null }
            // started undispatched: the collector has subscribed (the bus keeps no replay) before the check is sent
            val result = CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.UNDISPATCHED) {
                // first() ends the collection at the first check result on the bus, from any
                // device.
                ZigbeeWsEventBus.events.filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.FirmwareCheckResult>().first()
            }
            // Error 0 only says the check was accepted; the result comes later on the bus.
            assertEquals(0, service.handleSubDeviceCheck(ZigbeeRig.PLUG)?.get("error"))
            // Polled rather than awaited directly, so the main looper keeps turning.
            ZigbeeRig.waitUntil { result.isCompleted }
            val event = runBlocking { result.await() }
            assertEquals("success" to "1.0.5", event.checkState to event.latestVersion)
            // The check flag is cleared once the result is in; a missing OTA entry gives null and
            // fails.
            assertEquals(false, Cube.getOTAInfo(ZigbeeRig.PLUG)?.isChecking)
        } finally {
            bridge.stop()
        }
    }
}
