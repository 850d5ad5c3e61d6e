/*
 * Holds a timed action's type, total, times and intervals values.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

data class TimeAction(
    val type: String,
    val total: String,
    val times: Int,
    val intervals: String
)
