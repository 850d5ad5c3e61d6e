/*
 * Groups three valve-related settings, each kept as a plain string.
 */
package com.galrenex.zigbee.config

data class WaterValveSettings(
    val valve_alarm_settings: String,
    val manual_default_settings: String,
    val seasonal_watering_adjustment: String
)
