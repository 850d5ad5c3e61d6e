/*
 * Adapts a flow of room entities into a flow of boost pairs by collecting upstream through a new
 * ObserveBoostModeCollector on each collection.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.db.entity.ThermostatRoomEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveBoostModeFlow(
    private val upstream: Flow<ThermostatRoomEntity?>
) : Flow<Pair<Boolean, Long?>> {
    override suspend fun collect(
        collector: FlowCollector<Pair<Boolean, Long?>>
    ) {
        upstream.collect(ObserveBoostModeCollector(collector))
    }
}
