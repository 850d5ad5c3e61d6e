/*
 * Serializable holder pairing a numeric setpoint value with its scale string.
 */
package com.galrenex.openserver.routes.openapi.thermostat

import kotlinx.serialization.Serializable

@Serializable
data class TargetSetpoint(val value: Float, val scale: String)
