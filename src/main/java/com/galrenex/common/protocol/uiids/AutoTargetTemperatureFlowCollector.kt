/*
 * Converts each upstream value with the protocol's toSafeFloat, applies dividedBy with
 * targetTemperatureThreshold, and forwards the result, or null, downstream.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class AutoTargetTemperatureFlowCollector<T>(
    private val collector: FlowCollector<Float?>,
    private val protocol: UIID7017Protocol
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val floatValue = with(protocol) { (value)?.toSafeFloat() }

        // targetTemperatureThreshold is read again on every emit, not cached.
        collector.emit(floatValue?.let { with(protocol) { it.dividedBy(protocol.targetTemperatureThreshold) } })
    }
}
