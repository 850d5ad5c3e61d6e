/*
 * Forwards each room entity's current mode to the wrapped collector, and sends null when the
 * entity itself is null.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.model.ControlMode

import kotlinx.coroutines.flow.FlowCollector

class ObserveControlModeCollector(
    private val collector: FlowCollector<ControlMode?>
) : FlowCollector<ThermostatRoomEntity?> {
    override suspend fun emit(value: ThermostatRoomEntity?) {
        collector.emit(value?.currentMode)
    }
}
