/*
 * Emits the safeToInt result for Number values; any other value, including a string or null, emits
 * null instead of throwing.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CctFlowMap1Collector<T>(private val downstream: FlowCollector<Int?>, private val protocol: UIID7009Protocol) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit((value as? Number)?.let { with(protocol) { (it)?.safeToInt() } })
    }
}
