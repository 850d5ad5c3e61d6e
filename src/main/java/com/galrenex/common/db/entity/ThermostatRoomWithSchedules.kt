/*
 * Room query result pairing one room row with all schedule rows whose roomId equals its id.
 */
package com.galrenex.common.db.entity

import androidx.room.Embedded
import androidx.room.Relation

data class ThermostatRoomWithSchedules(
    @Embedded val room: ThermostatRoomEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "roomId"
    )
    val schedules: List<ThermostatScheduleEntity>
)
