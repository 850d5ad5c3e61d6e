/*
 * Holds a colour temperature in mireds, kept as a string value.
 */
package com.galrenex.zigbee.config

data class ColortemperatureSettings(
    val colorTemperatureMireds: String
)
