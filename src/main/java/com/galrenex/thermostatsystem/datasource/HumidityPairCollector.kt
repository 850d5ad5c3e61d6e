/*
 * Marks every humidity value, including null, as supported by emitting it paired with true.
 */
package com.galrenex.thermostatsystem.datasource

import kotlinx.coroutines.flow.FlowCollector

internal class HumidityPairCollector(
    private val collector: FlowCollector<Pair<Boolean, Float?>>,
) : FlowCollector<Float?> {
    override suspend fun emit(value: Float?) {
        collector.emit(true to value)
    }
}
