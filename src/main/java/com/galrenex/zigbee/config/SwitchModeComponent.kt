/*
 * Holds one string setting for each of four outlets, compared field by field.
 */
package com.galrenex.zigbee.config

data class SwitchModeComponent(
    val outlet1: String,
    val outlet2: String,
    val outlet3: String,
    val outlet4: String,
)
