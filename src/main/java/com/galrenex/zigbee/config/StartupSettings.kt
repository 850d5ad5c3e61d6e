/*
 * Holds the startup actions, delay switch and delay as plain strings, compared by value.
 */
package com.galrenex.zigbee.config

data class StartupSettings(
    val actions: String,
    val delayEnable: String,
    val delay: String
)
