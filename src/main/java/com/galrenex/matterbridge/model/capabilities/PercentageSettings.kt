/*
 * Holds a percentage range as one string, stored without parsing or checks.
 */
package com.galrenex.matterbridge.model.capabilities

data class PercentageSettings(
    val percentageRange: String
)
