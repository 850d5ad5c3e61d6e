/*
 * Wraps a downstream collector so that each emitted room entity is passed on as only its type.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.model.ThermostatRoomType

import kotlinx.coroutines.flow.FlowCollector

internal class RoomEntityToTypeCollector<T>(
    private val collector: FlowCollector<ThermostatRoomType?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The cast is checked at runtime, so a non-room value would throw; a null entity emits a
        // null type.
        val entity = value as ThermostatRoomEntity?
        collector.emit(entity?.type)
    }
}
