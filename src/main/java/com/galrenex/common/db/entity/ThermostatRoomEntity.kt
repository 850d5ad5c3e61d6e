/*
 * Stores one thermostat room in the thermostat_rooms table, linking it to a system, a temperature
 * source device and an optional execution device, along with hysteresis, target and boost
 * settings. New rows start in MANUAL mode with 22.0 °C as both the current and manual target
 * unless other values are given.
 */
package com.galrenex.common.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galrenex.common.model.BoostConfig
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.TargetTempConfig
import com.galrenex.common.model.ThermostatRoomType

/**
 * Callers must supply id, since it is not generated, and copy() carries createdAt and updatedAt
 * over unchanged.
 */
@Entity(tableName = "thermostat_rooms")
data class ThermostatRoomEntity(
    @PrimaryKey val id: String,
    val systemId: String,
    val originRoomId: String? = null,
    val name: String,
    val type: ThermostatRoomType,
    val temperatureSourceDeviceId: String,
    val executionDevice: ExecutionDevice?,
    val tempHysteresisC: Float,
    val targetTempConfig: TargetTempConfig,
    val boostConfig: BoostConfig?,
    val currentMode: ControlMode? = ControlMode.MANUAL,
    val currentTargetTempC: Float? = 22.0f,
    val manualTargetTempC: Float? = 22.0f,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
