/*
 * Flow wrapper that routes every upstream temperature value through
 * CurrentTemperatureMappedCollector, producing reading-plus-timestamp pairs.
 */
package com.galrenex.thermostatsystem.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentTemperatureMappedFlow(
    private val upstream: Flow<Float?>,
    private val source: NonTrvRoomDataSource,
) : Flow<Pair<Float?, Long>> {
    override suspend fun collect(collector: FlowCollector<Pair<Float?, Long>>) {
        // Each downstream collect starts its own upstream collection.
        upstream.collect(CurrentTemperatureMappedCollector(collector, source))
    }
}
