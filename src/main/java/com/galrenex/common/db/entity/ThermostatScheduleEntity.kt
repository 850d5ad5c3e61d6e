/*
 * Room table of schedules, each tied to one room by roomId, listing the days it covers and start
 * and end times kept as strings, with either a preferenceId or a targetTempC supplying the
 * temperature.
 */
package com.galrenex.common.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.galrenex.common.model.DayOfWeek

/**
 * Deleting a room cascades to its schedules; the roomId index speeds that delete and the
 * room-to-schedule relation lookups.
 */
@Entity(
    tableName = "thermostat_schedules",
    foreignKeys = [
        ForeignKey(
            entity = ThermostatRoomEntity::class,
            parentColumns = ["id"],
            childColumns = ["roomId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("roomId")]
)
data class ThermostatScheduleEntity(
    @PrimaryKey
    val id: String,
    val roomId: String,
    val days: List<DayOfWeek>,
    val start: String,
    val end: String,
    val preferenceId: String?, // Use an existing preference
    val targetTempC: Float?, // Or define an override temperature
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
