package com.galrenex.zigbee

import com.galrenex.common.repository.DeviceRepository
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Pairing window: the devices the bridge finds get a uiid from the profile table and land in the database and the search list. */
@RunWith(RobolectricTestRunner::class)
class ZigbeePairingTest {
    @Test
    fun discoveredDevicesAreAdded() {
        val (bridge, service) = ZigbeeRig.start()
        try {
            // Error 0 means the window opened; the devices arrive afterwards.
            assertEquals(0, ZigbeeRig.pumping { service.startDiscover() }?.error?.toInt())
            val repository = DeviceRepository.getInstance(RuntimeEnvironment.getApplication())
            val macs = listOf(ZigbeeRig.PLUG, ZigbeeRig.SWITCH, ZigbeeRig.SENSOR)
            ZigbeeRig.waitUntil(40) { ZigbeeRig.pumping { macs.all { repository.getZigbeeDeviceByMac(it) != null } } }
            // uiids in the order of macs, each taken from the profile table; a change to that
            // table shows up here.
            assertEquals(listOf(1009, 2256, 7014), ZigbeeRig.pumping { macs.map { repository.getZigbeeDeviceByMac(it)?.uiId } })
            // The cache and the search list each hold exactly the three devices.
            assertEquals(3, ZigbeeDeviceManager.getZigbeeDeviceMap().size)
            assertEquals(3, ZigbeeRig.pumping { service.getSearchingCache().value.size })
            // The window is closed before the bridge stops.
            assertEquals(0, ZigbeeRig.pumping { service.stopDiscover() }?.error?.toInt())
        } finally {
            bridge.stop()
        }
    }
}
