/*
 * Turns a flow of system entities into a flow of their antifrost settings. Each collection goes to
 * the upstream flow through MappedSystemCollector, so every upstream emission gives exactly one
 * value.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.model.Antifrost
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SystemAntifrostFlow(
    private val upstream: Flow<ThermostatSystemEntity?>,
) : Flow<Antifrost?> {
    override suspend fun collect(collector: FlowCollector<Antifrost?>) {
        upstream.collect(MappedSystemCollector<ThermostatSystemEntity?>(collector))
    }
}
