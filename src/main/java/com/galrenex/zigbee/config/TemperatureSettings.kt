/*
 * Holds the temperature calibration, unit, range and report setting, all kept as strings.
 */
package com.galrenex.zigbee.config

data class TemperatureSettings(
    val temperatureCalibration: String,
    val temperatureUnit: String,
    val temperatureRange: String,
    val reportSetting: String
)
