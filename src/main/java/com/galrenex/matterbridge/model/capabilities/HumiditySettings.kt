/*
 * Groups humidity range, calibration and report setting, each held as a String.
 */
package com.galrenex.matterbridge.model.capabilities

data class HumiditySettings(
    val humidityRange: String,
    val humidityCalibration: String,
    val reportSetting: String
)
