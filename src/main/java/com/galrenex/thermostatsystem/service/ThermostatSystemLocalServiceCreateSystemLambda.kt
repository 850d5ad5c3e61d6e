/*
 * Packages creating a whole system as a suspend function value that first inserts the system row
 * and then each room bundle.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity

internal class ThermostatSystemLocalServiceCreateSystemLambda(
    private val service: ThermostatSystemLocalService,
    private val system: ThermostatSystemEntity,
    private val roomBundles: List<ThermostatSystemLocalService.RoomBundle>,
) : suspend () -> List<ThermostatRoomEntity> {
    override suspend fun invoke(): List<ThermostatRoomEntity> {
        service.systemDao.insertSystem(system)
        // Rooms come back in the same order as the bundles; an empty bundle list returns an empty
        // list after only the system insert.
        return roomBundles.map { service.insertRoomBundle(it) }
    }
}
