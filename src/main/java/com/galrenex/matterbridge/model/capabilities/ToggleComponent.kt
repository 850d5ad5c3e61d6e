/*
 * Holds four outlet values as strings; instances compare equal by value.
 */
package com.galrenex.matterbridge.model.capabilities

data class ToggleComponent(
    val outlet1: String,
    val outlet2: String,
    val outlet3: String,
    val outlet4: String
)
