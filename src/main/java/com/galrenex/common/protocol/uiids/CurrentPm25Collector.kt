/*
 * Forwards each upstream value as Int? via the protocol's safeToInt, and a null value skips the
 * call and emits null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CurrentPm25Collector(
    private val downstream: FlowCollector<Int?>,
    private val protocol: UIID266Protocol
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit(with(protocol) { (value)?.safeToInt() })
    }
}
