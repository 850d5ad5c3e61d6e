/*
 * Immutable data holder that groups a volume action's type, value, valueGal, times and intervals.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

data class VolumeAction(
    val type: String,
    val value: Int,
    val valueGal: Int,
    val times: Int,
    val intervals: String,
)
