/*
 * Wraps a single air conditioner mode value stored as a String.
 */
package com.galrenex.matterbridge.model.capabilities

data class ModeComponent(
    val airConditionerMode: String
)
