/*
 * Room query result pairing one room row with all preference rows whose roomId equals that room's
 * id.
 */
package com.galrenex.common.db.entity

import androidx.room.Embedded
import androidx.room.Relation

data class ThermostatRoomWithPreferences(
    @Embedded val room: ThermostatRoomEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "roomId"
    )
    val preferences: List<ThermostatPreferenceEntity>
)
