package com.galrenex.zigbee

import com.galrenex.common.repository.DeviceRepository
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Delete: the bridge removes the device, then the panel drops it from its cache and database. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeDeleteTest {
    @Test
    fun deletedDeviceLeaves() {
        val (bridge, service) = ZigbeeRig.start()
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            val repository = DeviceRepository.getInstance(RuntimeEnvironment.getApplication())
            // Polls the database, not the cache, so the device is stored before it is deleted.
            ZigbeeRig.waitUntil(40) { ZigbeeRig.pumping { repository.getZigbeeDeviceByMac(ZigbeeRig.PLUG) } != null }
            // as the web console's delDevices does: the device is let go once the bridge confirms
            assertEquals(0, ZigbeeRig.pumping { service.deleteDeviceByMac(ZigbeeRig.PLUG) }?.error?.toInt())
            // The removal checked below follows this call; the delete answer above only confirms
            // the bridge took the request.
            ZigbeeRig.pumping { service.deviceLeft(ZigbeeRig.PLUG) }
            // The cache entry is awaited first; the database is then read only once.
            ZigbeeRig.waitUntil { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG) == null }
            assertNull(ZigbeeRig.pumping { repository.getZigbeeDeviceByMac(ZigbeeRig.PLUG) })
        } finally {
            bridge.stop()
        }
    }
}
