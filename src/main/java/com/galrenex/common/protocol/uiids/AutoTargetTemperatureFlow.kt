/*
 * Wraps an untyped source flow so each collected value goes through
 * AutoTargetTemperatureFlowCollector and comes out as a nullable Float.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 获取设备目标温度
 */
class AutoTargetTemperatureFlow(
    private val source: Flow<Any?>,
    private val protocol: UIID7017Protocol
) : Flow<Float?> {
    /**
     * Each collect call starts a new collection of the source with a fresh collector.
     */
    override suspend fun collect(collector: FlowCollector<Float?>) {
        source.collect(AutoTargetTemperatureFlowCollector(collector, protocol))
    }
}
