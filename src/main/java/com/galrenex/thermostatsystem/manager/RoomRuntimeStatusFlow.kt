/*
 * Picks the runtime status flow for one room: a single invalid status when the room entity is
 * null, otherwise the manager's internal observation.
 */
package com.galrenex.thermostatsystem.manager

import android.util.Log

import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.model.ThermostatRoomRuntimeStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal fun ThermostatSystemStatusManager.roomRuntimeStatusFlow(
    roomId: String,
    entity: ThermostatRoomEntity?,
): Flow<ThermostatRoomRuntimeStatus> {
    // Logged on every call, including the null-entity case.
    Log.d("ThermostatSystemStatusManager", "observe room: $roomId -> $entity")
    return if (entity == null) {
        // Emits once, then completes.
        flowOf(createInvalidStatus(roomId))
    } else {
        observeRoomRuntimeStatusInternal(entity)
    }
}
