/*
 * Serializable thermostat record that nests a TargetSetpoint object under the key target_setpoint.
 */
package com.galrenex.openserver.routes.openapi.thermostat

import kotlinx.serialization.Serializable

@Serializable
data class Thermostat(
    val tid: String,
    val name: String,
    val target_setpoint: TargetSetpoint
)
