/*
 * Holds detection interval and sensitivity, both as strings, without parsing.
 */
package com.galrenex.zigbee.config

data class DetectSettings(
    val detectInterval: String,
    val detectSensitivity: String
)
