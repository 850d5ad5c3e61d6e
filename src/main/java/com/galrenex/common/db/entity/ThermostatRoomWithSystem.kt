/*
 * Room query result attaching to a room the single system row whose id equals the room's systemId.
 */
package com.galrenex.common.db.entity

import androidx.room.Embedded
import androidx.room.Relation

data class ThermostatRoomWithSystem(
    @Embedded val room: ThermostatRoomEntity,
    @Relation(
        parentColumn = "systemId",
        entityColumn = "id"
    )
    val system: ThermostatSystemEntity
)
