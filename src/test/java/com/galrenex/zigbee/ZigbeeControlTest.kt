package com.galrenex.zigbee

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import cube.CubeBridge
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Control: a switch command becomes the bridge's power update, its result is returned and the new state comes back; a plug's startup command reaches the bridge. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeControlTest {
    @Test
    fun switchCommandReachesDevice() {
        val (first, service) = ZigbeeRig.start()
        // A var because the bridge is replaced mid-test; the finally block stops whichever bridge
        // is current at that point.
        var bridge = first
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG) != null }
            val response = ZigbeeRig.pumping {
                service.requestDeviceStatusChange(ZigbeeRig.PLUG, mapOf("switch" to "on"), ControlSource.WebSocket)
            }
            // The safe calls turn a null response into a failed assertion instead of a
            // NullPointerException.
            assertEquals(0, response?.error?.toInt())
            // The new state arrives after the reply, so it is polled rather than asserted at once.
            ZigbeeRig.waitUntil { DeviceStatusManager.getStatusProperty(ZigbeeRig.PLUG, "switch") == "on" }

            // A metering plug (uiid 7054) paired before: the panel has it stored, and the bridge program, started again, announces it.
            val mac = "0x00124b0029a1b2d4"
            runBlocking {
                // The stored zigbeeMac equals the serialNumber of the paired entry below, which
                // ties the announced device to this row.
                DeviceRepository.getInstance(RuntimeEnvironment.getApplication()).saveDevices(listOf(
                    DeviceEntity("plug7054", "zigbee", "Plug", uiId = 7054, zigbeeMac = mac, brandName = "zigbee")))
            }
            // Discovery and the first bridge are stopped before a second bridge starts on the same
            // broker address.
            ZigbeeRig.pumping { service.stopDiscover() }
            bridge.stop()
            bridge = CubeBridge("tcp://127.0.0.1:1884", """
                {"network": {"role": "Coordinator", "channel": 15, "panID": "0x1A62", "extendedPanID": "0xDDDDDDDDDDDDDDDD",
                             "transmitPower": 9, "permitJoinTime": 180, "channelEnergy": {}, "gatewaysInRange": []},
                 "paired": [{"information": {"manufacturer": "SONOFF", "model": "S60ZBTPF", "serialNumber": "$mac", "firmwareVersion": "1.0.0",
                                             "displayCategory": "plug", "linkLayerType": "zigbee",
                                             "capabilities": [{"capability": "power", "permission": "1100"}]},
                             "online": true, "state": {"power": {"powerState": "off"}}}],
                 "joinable": [],
                 "ha": {"brokerConfig": null, "synced": [], "haSupported": [], "instance": {"link": null, "devices": []}}}
            """)
            bridge.start()
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(mac) != null }
            // Its startup entry carries the delay switch but no delay width: the startup still reaches the device.
            val startup = ZigbeeRig.pumping {
                // Addressed by device id rather than MAC; enableDelay is 1 with no delay width key
                // in the entry.
                service.requestDeviceStatusChange("plug7054", mapOf("configure" to listOf(mapOf("outlet" to 0, "startup" to "on", "enableDelay" to 1))), ControlSource.WebSocket)
            }
            assertEquals(0, startup?.error?.toInt())
        } finally {
            bridge.stop()
        }
    }
}
