/*
 * Converts each raw timer-mode value to a float divided by targetTemperatureThreshold. Unlike the
 * manual collector, it emits null when conversion fails, with no default.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class UIID7017ProtocolTimerTargetTemperatureFlowMapCollector<T>(
    private val collector: FlowCollector<Float?>,
    private val protocol: UIID7017Protocol
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(with(protocol) { (value)?.toSafeFloat() }?.let { with(protocol) { it.dividedBy(protocol.targetTemperatureThreshold) } })
    }
}
