/*
 * Groups a thermostat system's identity, unit, antifrost and execution settings with its rooms.
 */
package com.galrenex.common.model

data class ThermostatSystem(
    val id: String,
    val name: String,
    val temperatureUnit: TemperatureUnit,
    val antiFrost: Antifrost,
    val executionDevice: ExecutionDevice,
    val thermostatRooms: List<ThermostatRoom>,
)
