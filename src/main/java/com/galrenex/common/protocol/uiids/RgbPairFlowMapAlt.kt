package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * RGB pair flow map to create a pair from hue and saturation
 */
class RgbPairFlowMapAlt(
    private val flow: Flow<Pair<Int?, Int?>>
) : Flow<Pair<Int, Int>?> {
    
    /**
     * Same contract as RgbPairFlowMap: a pair only when both values are present, otherwise null.
     */
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>?>) {
        flow.collect(RgbPairFlowMapAltCollector(collector))
    }
}
