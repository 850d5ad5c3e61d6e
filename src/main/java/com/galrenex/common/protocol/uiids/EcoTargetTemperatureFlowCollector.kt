/*
 * Converts each value like the other target temperature collectors: toSafeFloat, then dividedBy
 * with targetTemperatureThreshold, with null passing through as null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class EcoTargetTemperatureFlowCollector<T>(
    private val collector: FlowCollector<Float?>,
    private val protocol: UIID7017Protocol
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val floatValue = with(protocol) { (value)?.toSafeFloat() }

        collector.emit(floatValue?.let { with(protocol) { it.dividedBy(protocol.targetTemperatureThreshold) } })
    }
}
