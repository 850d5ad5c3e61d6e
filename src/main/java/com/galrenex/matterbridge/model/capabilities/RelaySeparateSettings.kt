/*
 * Wraps the single string disabledCapabilitiesWhenEnabled, stored as given without parsing.
 */
package com.galrenex.matterbridge.model.capabilities

data class RelaySeparateSettings(
    val disabledCapabilitiesWhenEnabled: String
)
