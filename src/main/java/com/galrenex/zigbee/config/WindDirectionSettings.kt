/*
 * Wraps a single wind direction range, kept as an unparsed string.
 */
package com.galrenex.zigbee.config

data class WindDirectionSettings(
    val windDirectionRange: String
)
