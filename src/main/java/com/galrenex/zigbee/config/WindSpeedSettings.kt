/*
 * Wraps a single wind speed range, kept as an unparsed string.
 */
package com.galrenex.zigbee.config

data class WindSpeedSettings(
    val windSpeedRange: String
)
