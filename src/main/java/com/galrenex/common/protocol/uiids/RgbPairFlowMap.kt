package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * RGB pair flow map to convert hue/saturation to pairs
 */
class RgbPairFlowMap(
    private val flow: Flow<Pair<Int?, Int?>>
) : Flow<Pair<Int, Int>?> {
    
    /**
     * Each collect wraps the downstream collector, so the source is collected once per subscriber
     * and nothing is cached between subscribers.
     */
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>?>) {
        flow.collect(RgbPairNotNullFlowMapCollector(collector))
    }
}
