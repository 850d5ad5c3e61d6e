/*
 * Turns a source flow into a Boolean flow, with one output per input value.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * PM10阈值配置支持检测 Flow
 */
private class Pm10ThresholdSupportFlow(private val source: Flow<Any?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Only the Boolean true maps to true; null, the string "true" and numbers all yield false.
        source.collect { value ->
            collector.emit(value == true)
        }
    }
}
