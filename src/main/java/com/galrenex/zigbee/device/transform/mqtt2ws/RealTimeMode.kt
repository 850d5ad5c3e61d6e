/*
 * Sets frequentMode to true only when modeValue is the string "on"; a missing or non-string value
 * gives false rather than leaving the key out.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 实时模式转换 MQTT 转 WebSocket
 */
fun transformRealTimeModeMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val modeValue = updateStatus.message["modeValue"] as? String
    websocketParams["frequentMode"] = modeValue == "on"
}
