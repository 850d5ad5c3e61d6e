/*
 * Unlike CctFlowMap1Collector, this casts with as, so a non-null value that is not a Number throws
 * ClassCastException; null emits null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CctFlowMap3Collector<T>(private val downstream: FlowCollector<Int?>, private val protocol: UIID7009Protocol) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit((value as Number?)?.let { with(protocol) { (it)?.safeToInt() } })
    }
}
