/*
 * Collects upstream through CctFlowMap3Collector, so each value becomes an Int? via the protocol's
 * safeToInt extension.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CctFlowMap3(private val upstream: Flow<Any?>, private val protocol: UIID7009Protocol) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(CctFlowMap3Collector<Any?>(collector, protocol))
    }
}
