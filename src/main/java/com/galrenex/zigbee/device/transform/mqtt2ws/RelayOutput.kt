/*
 * Maps the floor_heating and dry_contact relay reports to boolean output flags, which are true
 * only for "normally_open".
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 消息转换 MQTT 转换 WebSocket
 */
fun transformRelayOutputMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val message = updateStatus.message

    // 更新地热输出状态
    if (message.containsKey("floor_heating")) {
        websocketParams["floorHeatingOutput"] = message["floor_heating"] == "normally_open"
    }

    // Each flag is written only when its field is present, so one message can update either flag
    // on its own.
    if (message.containsKey("dry_contact")) {
        websocketParams["dryContactOutput"] = message["dry_contact"] == "normally_open"
    }
}
