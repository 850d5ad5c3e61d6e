/*
 * Response value pairing a Boolean received flag with a non-null reason string.
 */
package com.galrenex.zigbee

data class HandleSubDeviceResponseMsg(val received: Boolean, val reason: String)
