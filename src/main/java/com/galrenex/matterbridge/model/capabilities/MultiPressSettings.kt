/*
 * Holds multi-press actions as one String; data class equality compares that value.
 */
package com.galrenex.matterbridge.model.capabilities

data class MultiPressSettings(
    val actions: String
)
