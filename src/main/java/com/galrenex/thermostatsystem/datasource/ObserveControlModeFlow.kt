/*
 * Exposes a room-entity flow as a flow of control modes, and each collection runs upstream through
 * a fresh ObserveControlModeCollector.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.model.ControlMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveControlModeFlow(
    private val upstream: Flow<ThermostatRoomEntity?>
) : Flow<ControlMode?> {
    override suspend fun collect(collector: FlowCollector<ControlMode?>) {
        upstream.collect(ObserveControlModeCollector(collector))
    }
}
