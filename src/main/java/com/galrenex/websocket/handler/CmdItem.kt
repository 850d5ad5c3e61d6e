/*
 * Value type pairing a command type with a device and sub-device id.
 */
package com.galrenex.websocket.handler

data class CmdItem(
    val type: Int, val subDevId: String, val deviceid: String
)
