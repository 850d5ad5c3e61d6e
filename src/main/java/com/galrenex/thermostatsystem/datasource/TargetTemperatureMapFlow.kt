/*
 * Wraps a room-entity flow so that collectors get only target temperatures, one for each upstream
 * emission.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.db.entity.ThermostatRoomEntity

/**
 * Maps the room entity to its current target temperature.
 */
internal class TargetTemperatureMapFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<ThermostatRoomEntity?>,
) : kotlinx.coroutines.flow.Flow<Float?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Float?>) {
        // Each collect call starts a new upstream collection.
        upstream.collect(TargetTemperatureMapCollector(collector))
    }
}
