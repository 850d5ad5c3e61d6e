/*
 * Writes smoke as 1 or 0, with the update's sequence as trigTime, but only when the message
 * carries a boolean smoke field. Otherwise nothing is written.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 消息转换 MQTT 转换 WebSocket
 */
fun transformSmoke(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val smoke = updateStatus.message["smoke"] as? Boolean
    val sequence = updateStatus.config.sequence
    smoke?.let {
        websocketParams["smoke"] = if (it) 1 else 0
        websocketParams["trigTime"] = sequence
    }
}
