/*
 * Converts an untyped upstream flow into Int? values by wrapping each collection in
 * RgbFlowMapCollector, which applies the protocol's safeToInt.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RgbFlowMap(private val flow: Flow<Any?>, private val protocol: UIID7009Protocol) :
    Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        flow.collect(RgbFlowMapCollector(collector, protocol))
    }
}
