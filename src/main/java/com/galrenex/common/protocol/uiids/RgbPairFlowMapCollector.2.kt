package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class RgbPairFlowMapCollector(
    private val collector: FlowCollector<Pair<Int, Int>?>
) : FlowCollector<Pair<Int?, Int?>> {
    
    /**
     * One output per input; e.g. (120, 50) gives (120, 50), (120, null) gives null.
     */
    override suspend fun emit(value: Pair<Int?, Int?>) {
        // Emits null, not skipping the value, when hue or saturation is missing, so downstream
        // sees every upstream item.
        val pair = value.first?.let { hue ->
            value.second?.let { sat ->
                hue to sat
            }
        }
        collector.emit(pair)
    }
}
