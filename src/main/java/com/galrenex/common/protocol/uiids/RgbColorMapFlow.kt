package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * RGB color map flow to convert hue/saturation to RGB map
 */
class RgbColorMapFlow(
    private val flow: Flow<Pair<Int, Int>>,
    private val protocol: UIID7009Protocol
) : Flow<Map<String, Int>> {
    
    /**
     * Each collection adds a new collector that writes the latest hue and saturation onto the
     * shared protocol.
     */
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        flow.collect(RgbColorMapCollector(collector, protocol))
    }
}
