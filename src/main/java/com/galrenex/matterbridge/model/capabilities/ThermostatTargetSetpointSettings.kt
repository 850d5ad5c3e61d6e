/*
 * Bundles four setpoint strings (unit, range, report precision, weekly schedule), all unparsed.
 */
package com.galrenex.matterbridge.model.capabilities

data class ThermostatTargetSetpointSettings(
    val temperatureUnit: String,
    val temperatureRange: String,
    val temperatureReportPrecision: String,
    val weeklySchedule: String
)
