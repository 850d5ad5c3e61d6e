/*
 * Groups the barometric pressure range, calibration, unit and report setting, each held as a plain
 * string.
 */
package com.galrenex.zigbee.config

data class BarometricPressureSettings (
    val barometricPressureRange: String,
    val barometricPressureCalibration: String,
    val barometricPressureUnit: String,
    val reportSetting: String
)
