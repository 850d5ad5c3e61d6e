/*
 * Holds two string settings, the supported channels and the capabilities disabled when enabled,
 * with no logic of its own.
 */
package com.galrenex.matterbridge.model.capabilities

data class ToggleRelaySeparateSettings(
    val supportedChannels: String,
    val disabledCapabilitiesWhenEnabled: String
)
