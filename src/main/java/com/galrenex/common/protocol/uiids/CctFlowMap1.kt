/*
 * Collects upstream through CctFlowMap1Collector, so each value becomes an Int?; the protocol is
 * needed only for its safeToInt extension.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CctFlowMap1(private val upstream: Flow<Any?>, private val protocol: UIID7009Protocol) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(CctFlowMap1Collector<Any?>(collector, protocol))
    }
}
