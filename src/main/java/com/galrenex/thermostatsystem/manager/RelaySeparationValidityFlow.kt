/*
 * Each collect subscribes to the relay-state source and emits one validity flag per map, judged
 * for the stored outlet.
 */
package com.galrenex.thermostatsystem.manager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class RelaySeparationValidityFlow<T>(
    private val source: Flow<T>,
    private val outlet: Int?
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(RelaySeparationValidityCollector(collector, outlet))
    }
}
