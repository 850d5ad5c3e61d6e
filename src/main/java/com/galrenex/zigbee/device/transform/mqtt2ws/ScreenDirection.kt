/*
 * Maps a numeric direction from 0 to 3 to a rotation string in degrees, e.g. 2 → "180", and writes
 * it under direction.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 消息转换 MQTT 转换 WebSocket
 */
fun transformScreenDirection2Mqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val direction = (updateStatus.message["direction"] as? Number)?.toInt()
    
    // Any other number, a non-number or a missing field returns early and leaves the map
    // untouched.
    val rotation = when (direction) {
        0 -> "0"
        1 -> "90"
        2 -> "180"
        3 -> "270"
        else -> return
    }
    
    websocketParams.putAll(
        mapOf("direction" to rotation)
    )
}
