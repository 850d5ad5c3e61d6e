/*
 * Maps a flow of nullable room entities to their room types lazily, each time the flow is
 * collected.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.model.ThermostatRoomType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RoomTypeFlow(
    private val flow: Flow<ThermostatRoomEntity?>
) : Flow<ThermostatRoomType?> {

    override suspend fun collect(collector: FlowCollector<ThermostatRoomType?>) {
        // Each collect re-collects the source with no de-duplication; callers add
        // distinctUntilChanged.
        flow.collect(RoomEntityToTypeCollector(collector))
    }
}
