/*
 * Holds allOpenTimeOffset as a string, so no number parsing or bounds apply here.
 */
package com.galrenex.zigbee.config

data class MotorclbSettings (
    val allOpenTimeOffset : String
)
