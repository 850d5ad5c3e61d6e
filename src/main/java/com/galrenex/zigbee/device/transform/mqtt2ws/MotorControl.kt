/*
 * Maps the motorControl commands open, close and stop to switch values on, off and pause. Any
 * other or missing command writes switch as an empty string.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 窗帘电机控制 websocket 转换
 */
fun transformMotorControlMqtt2WebSocket(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val motorControl = updateStatus.message["motorControl"] as? String
    val switch = when (motorControl) {
        "open" -> {
            "on"
        }
        "close" -> {
            "off"
        }
        "stop" -> {
            "pause"
        }
        else -> {
            ""
        }
    }

    websocketParams["switch"] = switch
}
