/*
 * Holds an immutable copy of one room's thermostat settings: source and execution devices,
 * hysteresis, target and boost configs, and its current mode and target. It is private, so only
 * this file can use it.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.model.BoostConfig
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.TargetTempConfig
import com.galrenex.common.model.ThermostatRoomType

private data class RoomConfigSnapshot(
    val id: String, val systemId: String, val name: String,
    val type: ThermostatRoomType, val temperatureSourceDeviceId: String,
    val executionDevice: ExecutionDevice?,
    val tempHysteresisC: Float, val targetTempConfig: TargetTempConfig,
    val boostConfig: BoostConfig?,
    val currentMode: ControlMode?,
    val currentTargetTempC: Float?
)
