/*
 * Collects upstream through BrightFlowMap1Collector, so each upstream value becomes a Boolean that
 * is true only for the string "rgb".
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BrightFlowMap1(private val upstream: Flow<Any?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BrightFlowMap1Collector<Any?>(collector))
    }
}
