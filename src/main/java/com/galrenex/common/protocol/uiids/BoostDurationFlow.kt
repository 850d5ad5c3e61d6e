/*
 * Maps each value of an untyped source flow through BoostDurationFlowCollector, giving a non-null
 * Long with 300 as the fallback.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 加速持续时间，无值时取 300
 */
class BoostDurationFlow(
    private val source: Flow<Any?>,
    private val protocol: UIID7017Protocol
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(BoostDurationFlowCollector(collector, protocol))
    }
}
