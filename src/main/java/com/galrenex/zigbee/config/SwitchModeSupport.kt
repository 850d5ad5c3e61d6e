/*
 * Holds eight string fields, one per switch mode name; equality and copy cover all eight.
 */
package com.galrenex.zigbee.config

data class SwitchModeSupport(
    val PULSE: String,
    val EDGE: String,
    val FOLLOW: String,
    val DIMMER: String,
    val FLEXIBLE: String,
    val OFF: String,
    val DUAL_PULSE: String,
    val TRIPLE_PULSE: String
)
