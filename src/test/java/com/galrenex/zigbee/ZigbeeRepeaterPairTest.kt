/*
 * Starts the Zigbee rig, switches the service to the Repeater role, starts repeater pairing, which
 * must answer error 0, and then polls until the service reports a paired gateway; the bridge is
 * always stopped.
 */
package com.galrenex.zigbee

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Repeater pairing: once the panel, switched to repeater, pairs with a gateway in range, the service reports a paired gateway. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeRepeaterPairTest {
    @Test
    fun pairedGatewayReadsBack() {
        val (bridge, service) = ZigbeeRig.start()
        try {
            assertTrue(ZigbeeRig.pumping { service.handleSwitchZigbeeNetworkRole("Repeater") })
            assertEquals(0, ZigbeeRig.pumping { service.startRepeaterPair() }?.error?.toInt())
            ZigbeeRig.waitUntil { service.getHasPairedGateway() }
        } finally {
            bridge.stop()
        }
    }
}
