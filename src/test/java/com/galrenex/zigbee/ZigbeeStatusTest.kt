package com.galrenex.zigbee

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Status in: a state the bridge reports for a paired plug becomes the device's status, and a paired sensor's numeric smoke reading of zero is no smoke. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeStatusTest {
    @Test
    fun reportedStateBecomesStatus() {
        val (bridge, service) = ZigbeeRig.start()
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG) != null }
            bridge.report(ZigbeeRig.PLUG, "power", """{"powerState":"on"}""")
            ZigbeeRig.waitUntil { DeviceStatusManager.getStatusProperty(ZigbeeRig.PLUG, "switch") == "on" }
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.SENSOR) != null }
            bridge.report(ZigbeeRig.SENSOR, "smoke@numeric", """{"smoke":0}""")
            ZigbeeRig.waitUntil { (DeviceStatusManager.getStatusProperty(ZigbeeRig.SENSOR, "smokeValue") as? Number)?.toDouble() == 0.0 }
            assertEquals(0, DeviceStatusManager.getStatusProperty(ZigbeeRig.SENSOR, "smoke"))
        } finally {
            bridge.stop()
        }
    }
}
