package com.galrenex.zigbee

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Status in: a state the bridge reports for a paired plug becomes the device's status. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeStatusTest {
    @Test
    fun reportedStateBecomesStatus() {
        val (bridge, service) = ZigbeeRig.start()
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG) != null }
            // The bridge's power capability with powerState on becomes the panel's switch
            // property.
            bridge.report(ZigbeeRig.PLUG, "power", """{"powerState":"on"}""")
            // Polled, since the report is handled apart from this thread.
            ZigbeeRig.waitUntil { DeviceStatusManager.getStatusProperty(ZigbeeRig.PLUG, "switch") == "on" }
        } finally {
            bridge.stop()
        }
    }
}
