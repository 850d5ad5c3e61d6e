/*
 * Flow wrapper that passes each upstream humidity value through HumidityPairCollector, so
 * collectors receive (true, value) pairs in upstream order.
 */
package com.galrenex.thermostatsystem.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HumidityPairFlow(
    private val upstream: Flow<Float?>,
) : Flow<Pair<Boolean, Float?>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Float?>>) {
        upstream.collect(HumidityPairCollector(collector))
    }
}
