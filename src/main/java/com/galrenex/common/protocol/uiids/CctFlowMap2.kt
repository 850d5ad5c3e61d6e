/*
 * Collects upstream through CctFlowMap2Collector, so each upstream value becomes its "ct" entry,
 * typed as Number.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CctFlowMap2(private val upstream: Flow<Any?>) : Flow<Number?> {
    override suspend fun collect(collector: FlowCollector<Number?>) {
        upstream.collect(CctFlowMap2Collector<Any?>(collector))
    }
}
