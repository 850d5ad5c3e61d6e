/*
 * Suspending action that checks the room's execution device is free before it saves the updated
 * room entity.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.service_manager.ThermostatRoomInput

internal class UpdateRoomAction(
    private val service: ThermostatSystemLocalService,
    private val input: ThermostatRoomInput,
    private val roomId: String,
    private val updated: ThermostatRoomEntity,
) : suspend () -> Unit {

    override suspend fun invoke() {
        // Passes roomId with a null system id; if this check throws, updateRoom is never reached.
        service.validator.validateExecutionOccupancy(input.executionDevice, null, roomId)
        service.roomDao.updateRoom(updated)
    }
}
