/*
 * Pairs motionInterval and motionSensitivity as strings; two instances are equal only when both
 * match.
 */
package com.galrenex.zigbee.config

data class MotionSettings (
    val motionInterval : String,
    val motionSensitivity : String
)
