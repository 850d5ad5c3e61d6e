/*
 * Groups the dimming calibration options, such as the level bounds, load type, transition time and
 * external switch speed, all as strings.
 */
package com.galrenex.zigbee.config

data class CalibrationSettings(
    val dimmingMethod: String,
    val minLevel: String,
    val maxLevel: String,
    val minLevelForTest: String,
    val loadType: String,
    val transitionTime: String,
    val externalSwitchDimmingSpeed: String
)
