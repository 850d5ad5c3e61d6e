/*
 * Collects upstream through BrightFlowMap2Collector, so each upstream value becomes its "br"
 * entry, which stays untyped.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BrightFlowMap2(private val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(BrightFlowMap2Collector<Any?>(collector))
    }
}
