/*
 * Stores a named target temperature in Celsius for one room in the thermostat_preferences table.
 */
package com.galrenex.common.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galrenex.common.model.PreferenceName

/**
 * Timestamps default to construction time, and copy() keeps the old values unless new ones are
 * passed.
 */
@Entity(tableName = "thermostat_preferences")
data class ThermostatPreferenceEntity(
    @PrimaryKey val id: String,
    val roomId: String,
    val name: PreferenceName,
    val targetTempC: Float,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
