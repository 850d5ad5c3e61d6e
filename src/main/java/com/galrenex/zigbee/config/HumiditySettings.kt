/*
 * Holds humidity range, calibration and report settings as three required strings.
 */
package com.galrenex.zigbee.config

data class HumiditySettings(
    val humidityRange: String,
    val humidityCalibration: String,
    val reportSetting: String
)
