/*
 * Describes one thermostat room: the device whose readings set its temperature, an optional
 * execution device, its schedules and preferences, its hysteresis, its target bounds and optional
 * boost settings.
 */
package com.galrenex.common.model

data class ThermostatRoom(
    val id: String,
    val name: String,
    val type: ThermostatRoomType,
    val temperatureSourceDeviceId: String,
    val executionDevice: ExecutionDevice?,
    val schedules: List<Schedule>,
    val tempHysteresisC: Float,
    val targetTempConfig: TargetTempConfig,
    val preferences: List<Preference>,
    val boostConfig: BoostConfig? = null,
)
