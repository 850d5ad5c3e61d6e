/*
 * Re-exposes a flow of sets as a flow of Unit change signals; each collection subscribes to the
 * source again through the set-discarding collector.
 */
package com.galrenex.thermostatsystem.service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThermostatSystemLocalServiceConfigChangesFlow(
    private val source: Flow<Set<Any?>>,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        source.collect(ThermostatSystemLocalServiceConfigChangesCollector(collector))
    }
}
