package com.galrenex.zigbee

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Network admin: a channel switch is answered and the network parameters read back the new channel. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeNetworkTest {
    @Test
    fun channelSwitchReadsBack() {
        val (bridge, service) = ZigbeeRig.start()
        try {
            // Channel 20 lies in the 2.4 GHz Zigbee range 11 to 26.
            assertEquals(0, ZigbeeRig.pumping { service.updateZigbeeChannel(20) }?.error?.toInt())
            // The cast throws if data is null or not a map.
            val params = ZigbeeRig.pumping { service.getZigbeeNetworkParams() }?.data as Map<*, *>
            // Read as a Number, since JSON decoding may give a Double or Long instead of an Int.
            assertEquals(20, (params["channel"] as Number).toInt())
        } finally {
            bridge.stop()
        }
    }
}
