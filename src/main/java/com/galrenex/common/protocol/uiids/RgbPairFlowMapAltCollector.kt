/*
 * Forwards each nullable pair downstream as a non-null pair when both parts are set, otherwise as
 * null; null results are emitted, not filtered out.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class RgbPairFlowMapAltCollector(
    private val collector: FlowCollector<Pair<Int, Int>?>
) : FlowCollector<Pair<Int?, Int?>> {
    
    override suspend fun emit(value: Pair<Int?, Int?>) {
        val pair = if (value.first != null && value.second != null) {
            value.first!! to value.second!!
        } else {
            null
        }
        collector.emit(pair)
    }
}
