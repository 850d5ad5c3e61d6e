package com.galrenex.zigbee

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlSource
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Control: a switch command becomes the bridge's power update, its result is returned and the new state comes back. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeControlTest {
    @Test
    fun switchCommandReachesDevice() {
        val (bridge, service) = ZigbeeRig.start()
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            // The plug must be paired before it can be switched; discovery gets 40 seconds instead
            // of the default 30.
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG) != null }
            val response = ZigbeeRig.pumping {
                service.requestDeviceStatusChange(ZigbeeRig.PLUG, mapOf("switch" to "on"), ControlSource.WebSocket)
            }
            // Error 0 is success; a null response gives null, which fails this comparison.
            assertEquals(0, response?.error?.toInt())
            // The returned result alone does not prove the status is updated, so the status is
            // polled.
            ZigbeeRig.waitUntil { DeviceStatusManager.getStatusProperty(ZigbeeRig.PLUG, "switch") == "on" }
        } finally {
            bridge.stop()
        }
    }
}
