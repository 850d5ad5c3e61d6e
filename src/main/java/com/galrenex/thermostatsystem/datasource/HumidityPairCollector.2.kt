package com.galrenex.thermostatsystem.datasource

import kotlinx.coroutines.flow.FlowCollector

internal class HumidityPairCollector(
    private val collector: FlowCollector<Pair<Boolean, Float?>>
) : FlowCollector<Float?> {

    /**
     * Always true here, because this path runs only when the protocol supports humidity.
     */
    override suspend fun emit(humidity: Float?) {
        collector.emit(true to humidity)
    }

}
