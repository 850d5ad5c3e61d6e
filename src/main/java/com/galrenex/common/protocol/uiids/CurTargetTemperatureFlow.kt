/*
 * Wraps an untyped source flow so CurTargetTemperatureFlowCollector logs each value and converts
 * it into a nullable Float.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 获取当前目标温度，按阈值换算
 */
class CurTargetTemperatureFlow(
    private val source: Flow<Any?>,
    private val protocol: UIID7017Protocol
) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        source.collect(CurTargetTemperatureFlowCollector(collector, protocol))
    }
}
