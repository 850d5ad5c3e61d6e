/*
 * Room query result loading one room with both its preferences and its schedules; each list holds
 * the rows whose roomId equals the room's id, and either may be empty.
 */
package com.galrenex.common.db.entity

import androidx.room.Embedded
import androidx.room.Relation

data class ThermostatRoomWithPreferencesAndSchedules(
    @Embedded val room: ThermostatRoomEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "roomId"
    )
    val preferences: List<ThermostatPreferenceEntity>,
    @Relation(
        parentColumn = "id",
        entityColumn = "roomId"
    )
    val schedules: List<ThermostatScheduleEntity>
)
