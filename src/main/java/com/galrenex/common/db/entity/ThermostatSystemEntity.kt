/*
 * Room table of thermostat systems; rooms link to a row here through their systemId, which the
 * room-with-system relation resolves.
 */
package com.galrenex.common.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galrenex.common.model.Antifrost
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.TemperatureUnit

/**
 * Both timestamps take the clock time when the object is built, and copy() keeps the old updatedAt
 * unless a new one is passed.
 */
@Entity(tableName = "thermostat_systems")
data class ThermostatSystemEntity(
    @PrimaryKey
    val id: String,
    val name: String,
    val temperatureUnit: TemperatureUnit,
    val antifrost: Antifrost,
    val executionDevice: ExecutionDevice,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val sortOrder: Int = 0
)
