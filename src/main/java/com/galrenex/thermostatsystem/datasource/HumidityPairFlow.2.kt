package com.galrenex.thermostatsystem.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Lifts a Float? stream into the (supported, value) pair shape, adding no buffering or state.
 */
internal class HumidityPairFlow(
    private val upstream: Flow<Float?>
) : Flow<Pair<Boolean, Float?>> {

    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Float?>>) =
        upstream.collect(
            HumidityPairCollector(
                collector
            )
        )

}
