/*
 * Holds one supported-setting string in a read-only data class compared by value.
 */
package com.galrenex.zigbee.config

data class ThresholdbreakerSettings(
    val supportedSetting: String
)
