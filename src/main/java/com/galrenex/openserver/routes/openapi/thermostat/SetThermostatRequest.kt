/*
 * Request body carrying the target setpoint, parsed by the set-thermostat handler.
 */
package com.galrenex.openserver.routes.openapi.thermostat

import kotlinx.serialization.Serializable

@Serializable
data class SetThermostatRequest(
    val target_setpoint: TemperatureSetpoint
)
