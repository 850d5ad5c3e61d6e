/*
 * Wraps the service's insert of one room bundle as a no-argument suspend function, so the insert
 * can be passed on as a value that yields the room entity.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatRoomEntity

internal class ThermostatSystemLocalServiceCreateRoomLambda(
    private val service: ThermostatSystemLocalService,
    private val roomBundle: ThermostatSystemLocalService.RoomBundle,
) : suspend () -> ThermostatRoomEntity {
    override suspend fun invoke(): ThermostatRoomEntity = service.insertRoomBundle(roomBundle)
}
