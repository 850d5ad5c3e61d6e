/*
 * Carries whether device discovery is running, a countdown and a reason.
 */
package com.galrenex.zigbee

data class DeviceDiscoveringMsg(
    val discovering: Boolean,
    val countdown: Int,
    val reason: String,
)
