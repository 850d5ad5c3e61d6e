/*
 * Extracts hue and saturation from scene maps as a nullable pair; RgbPairNotNullFlowMapCollector
 * then keeps only complete pairs.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class RgbPairFlowMapCollector<T>(
    private val collector: FlowCollector<Pair<Int?, Int?>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val scene = value as? Map<*, *>
        // Non-maps or non-numeric entries give null; toInt truncates, so 12.7 becomes 12.
        val hue = (scene?.get("hue") as? Number)?.toInt()
        val saturation = (scene?.get("saturation") as? Number)?.toInt()
        collector.emit(hue to saturation)
    }

}

class RgbPairNotNullFlowMapCollector(
    private val collector: FlowCollector<Pair<Int, Int>?>
) : FlowCollector<Pair<Int?, Int?>> {
    
    override suspend fun emit(value: Pair<Int?, Int?>) {
        // (10, null) emits null; (10, 40) emits 10 to 40.
        val pair = value.first?.let { hue ->
            value.second?.let { sat ->
                hue to sat
            }
        }
        collector.emit(pair)
    }
}
