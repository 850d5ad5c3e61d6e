package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class RgbPairFlowMapCollector<T>(
    private val collector: FlowCollector<Pair<Int?, Int?>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-map value or a missing or non-numeric key yields null; fractional numbers are
        // truncated, so 12.7 becomes 12.
        val scene = value as? Map<*, *>
        val hue = (scene?.get("hue") as? Number)?.toInt()
        val saturation = (scene?.get("saturation") as? Number)?.toInt()
        collector.emit(hue to saturation)
    }

}
