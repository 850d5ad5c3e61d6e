/*
 * Emits the "br" entry of a Map value; a value that is not a Map, or a map without that key, emits
 * null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class BrightFlowMap2Collector<T>(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val brightValue = (value as? Map<*, *>)?.get("br")
        downstream.emit(brightValue)
    }
}
