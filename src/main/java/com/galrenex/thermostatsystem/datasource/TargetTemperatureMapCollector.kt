/*
 * Turns each room entity into its current target temperature, and passes null on when the entity
 * itself is null.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.db.entity.ThermostatRoomEntity

internal class TargetTemperatureMapCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Float?>,
) : kotlinx.coroutines.flow.FlowCollector<ThermostatRoomEntity?> {
    override suspend fun emit(value: ThermostatRoomEntity?) = collector.emit(value?.currentTargetTempC)
}
