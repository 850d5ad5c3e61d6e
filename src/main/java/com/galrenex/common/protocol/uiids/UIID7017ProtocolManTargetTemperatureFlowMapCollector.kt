/*
 * Converts each raw manual-mode value to a float divided by targetTemperatureThreshold, and emits
 * defaultManTargetTemp when the value is null or either conversion returns null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class UIID7017ProtocolManTargetTemperatureFlowMapCollector<T>(
    private val collector: FlowCollector<Float?>,
    private val protocol: UIID7017Protocol
):FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(with(protocol) { (value)?.toSafeFloat() }?.let { with(protocol) { it.dividedBy(protocol.targetTemperatureThreshold) }?: protocol.defaultManTargetTemp}?:protocol.defaultManTargetTemp)
    }
}
