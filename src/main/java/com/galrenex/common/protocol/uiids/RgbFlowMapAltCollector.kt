/*
 * Passes each value through the protocol's safeToInt extension; null values skip the call and
 * arrive downstream as null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class RgbFlowMapAltCollector<T>(
    private val collector: FlowCollector<Int?>,
    private val protocol: UIID7009Protocol
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(with(protocol) { (value)?.safeToInt() })
    }
}
