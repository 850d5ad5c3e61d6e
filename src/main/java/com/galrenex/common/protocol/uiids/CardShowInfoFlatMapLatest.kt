/*
 * Builds the pm10 card stream for one device by combining its pm10 reading with its pm10 threshold
 * and mapping each pair to a display value and comfort state.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class CardShowInfoFlatMapLatest(
    private val protocol: UIID266Protocol,
    private val onlineStatus: DeviceStatusManager.OnlineStatus,
    private val thingId: String,
) {
    suspend fun collect(collector: FlowCollector<Any?>, value: Any?) {
        // Any value that is not a Boolean fails here with a ClassCastException.
        value as Boolean
        // The reading is pm10, so it is judged against the pm10 threshold and defaults.
        val thresholdKey = "pm10Threshold"

        val itemFlow = protocol.getPropertyFlow(
            onlineStatus,
            thingId,
            "pm10"
        )?.let { CardShowInfoItemFlow(it) } ?: flowOf(null)

        val flow = combine(
            itemFlow,
            protocol.getThresholdFlow(onlineStatus, thingId, thresholdKey),
            CardShowInfoItemMapper(
                defaultMax = 69f,
                defaultMin = 45f,
                reverse = true,
                key = "pm10",
                highComfortState = "pm10_height",
                lowComfortState = "pm10_low",
                normalComfortState = "pm10"
            )
        )
        // Suspends until the combined flow completes, forwarding every mapped pair.
        collector.emitAll(flow)
    }
}
