/*
 * Room query result that joins one thermostat system with every room whose systemId equals its id.
 */
package com.galrenex.common.db.entity

import androidx.room.Embedded
import androidx.room.Relation

data class ThermostatSystemWithRooms(
    @Embedded
    val system: ThermostatSystemEntity,
    @Relation(parentColumn = "id", entityColumn = "systemId")
    val rooms: List<ThermostatRoomEntity>
)
