/*
 * Holds two adapters over an untyped source: one keeps only String values via
 * CurrentTemperatureCollector, and the other hands collection to CurrentTemperatureFlowCollector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentTemperatureFlow(
    private val upstream: Flow<Any?>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(CurrentTemperatureCollector(collector))
    }
}

/**
 * 获取设备当前温度
 */
class CurrentTemperatureNumberFlow(
    private val source: Flow<Any?>
) : Flow<Any?> {
    /**
     * Values keep the Any? type here, unlike in CurrentTemperatureFlow.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(CurrentTemperatureFlowCollector(collector))
    }
}
