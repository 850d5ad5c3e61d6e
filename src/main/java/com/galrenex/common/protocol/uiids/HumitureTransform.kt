/*
 * Combines a device's temperature, Fahrenheit temperature and humidity flows and emits each
 * HumitureCombiner result into the receiving collector.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun FlowCollector<Any?>.emitHumiture(
    protocol: UIID266Protocol,
    thingId: String,
    status: DeviceStatusManager.OnlineStatus
) {
    // Missing sources fall back to a flow of a single null
    val tempFlow = protocol.getCurrentTemperature(status, thingId) ?: flowOf(null)
    val tempFFlow = protocol.getCurrentTemperatureF(status, thingId) ?: flowOf(null)
    val humFlow = protocol.getCurrentHumidity(status, thingId) ?: flowOf(null)
    // combine waits until all three flows have emitted once, then recombines on every new value,
    // and toString turns a null into the text "null".
    combine(
        tempFlow,
        tempFFlow,
        humFlow,
        { t, f, h -> HumitureCombiner(protocol)(t.toString(), f.toString(), h.toString()) }
    ).let { emitAll(it) }
}
