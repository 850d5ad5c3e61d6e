/*
 * Wraps one string for supported presets; the empty class body adds no members.
 */
package com.galrenex.zigbee.config

data class SupportedPresetsSettings(
    val supported_presets: String
) {
}
