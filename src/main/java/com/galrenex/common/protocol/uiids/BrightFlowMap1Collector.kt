/*
 * Emits true only for a value equal to "rgb"; null and every other value emit false.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class BrightFlowMap1Collector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit(value == "rgb")
    }
}
