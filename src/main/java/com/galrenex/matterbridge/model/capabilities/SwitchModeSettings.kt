/*
 * Carries supportedModes as one string; no parsing or validation happens here.
 */
package com.galrenex.matterbridge.model.capabilities

data class SwitchModeSettings(
    val supportedModes: String
)
