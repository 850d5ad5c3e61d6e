/*
 * Holds a single RGB colour model string as an immutable value.
 */
package com.galrenex.zigbee.config

data class ColorrgbSettings(
    val model: String
)
