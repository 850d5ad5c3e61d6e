/*
 * Nests a SwitchModeSupport record so switch-mode support is passed around as one value.
 */
package com.galrenex.zigbee.config

data class SwitchModeSettings(
    val supportedModes: SwitchModeSupport
)
