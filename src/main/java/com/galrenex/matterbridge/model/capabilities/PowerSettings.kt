/*
 * Pairs lightOnDuration and lightOffDuration as two strings; nothing here parses them.
 */
package com.galrenex.matterbridge.model.capabilities

data class PowerSettings(
    val lightOnDuration: String,
    val lightOffDuration: String
)
