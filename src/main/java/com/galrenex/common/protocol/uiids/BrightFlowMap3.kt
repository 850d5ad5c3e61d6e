/*
 * Passes upstream values through unchanged, but collects them through BrightFlowMap3Collector,
 * which writes each one as brightness on the shared UIID7009Protocol, so collecting has side
 * effects.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BrightFlowMap3(private val upstream: Flow<Any?>, private val protocol: UIID7009Protocol) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(BrightFlowMap3Collector<Any?>(collector, protocol))
    }
}
