/*
 * Wraps one actions string; the data class supplies equals, hashCode and copy.
 */
package com.galrenex.matterbridge.model.capabilities

data class PressSettings(
    val actions: String
)
