/*
 * Groups four strings (calibration, unit, range, report setting), all kept unparsed.
 */
package com.galrenex.matterbridge.model.capabilities

data class TemperatureSettings(
    val temperatureCalibration: String,
    val temperatureUnit: String,
    val temperatureRange: String,
    val reportSetting: String
)
