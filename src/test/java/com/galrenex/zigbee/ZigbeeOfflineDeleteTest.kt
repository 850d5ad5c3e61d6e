package com.galrenex.zigbee

import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.zigbee.business.network_role.ZigbeeNetworkRoleManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Cloud delete while the bridge is offline: every device of the command list is queued for the bridge's return. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeOfflineDeleteTest {
    @Test
    fun offlineDeletionsAreAllQueued() {
        val (bridge, service) = ZigbeeRig.start()
        val repository = DeviceRepository.getInstance(RuntimeEnvironment.getApplication())
        ZigbeeRig.pumping { service.startDiscover() }
        ZigbeeRig.waitUntil(40) {
            // The bridge is stopped only once the coordinator role is known and the switch is
            // stored.
            ZigbeeNetworkRoleManager.isCoordinator() &&
                ZigbeeRig.pumping { repository.getZigbeeDeviceByMac(ZigbeeRig.SWITCH) != null }
        }
        // Not in a finally: stopping the bridge here is what makes the panel see it offline.
        bridge.stop()
        ZigbeeRig.waitUntil { !TopicHandler.online }
        // The uiids 1009 and 2256 match those the pairing test expects for plug and switch;
        // subDevId is built from both.
        val cmds = listOf(ZigbeeRig.PLUG to 1009, ZigbeeRig.SWITCH to 2256).map { (mac, uiid) ->
            mapOf("type" to 1, "subDevId" to MacAddressConverter.getLittleEndianReportMacAddress(mac, uiid), "deviceid" to mac)
        }
        ZigbeeRig.pumping { ZigbeeWebSocketManager.handleDeviceDeletionOfServer(mapOf("cmds" to cmds)) }
        // Compared as a set, so both macs must be queued; their order is not checked.
        assertEquals(setOf(ZigbeeRig.PLUG, ZigbeeRig.SWITCH), SecureConfigManager.getStringSet("PENDING_DELETION_SUB_DEVICE"))
    }
}
