/*
 * Serializable setpoint pairing a string value, not a number, with a scale.
 */
package com.galrenex.openserver.routes.openapi.thermostat

import kotlinx.serialization.Serializable

@Serializable
data class TemperatureSetpoint(val value: String, val scale: String) {
}
