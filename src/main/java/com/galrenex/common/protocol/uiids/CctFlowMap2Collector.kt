/*
 * Emits the "ct" entry of a Map value when it is a Number; anything else emits null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CctFlowMap2Collector<T>(private val downstream: FlowCollector<Number?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit(
            ((value as? Map<*, *>)?.get("ct") as? Number),
        )
    }
}
