/*
 * Maps the TRVGen2 screen rotation, sent as a degree string, to an index from 0 to 3 for the
 * screen-direction topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * TRVGen2模型_方向
 */
internal fun transformDirectionWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // A number such as 90 fails the String cast, so it returns the empty message just like an
    // unknown angle.
    val direction = when (websocketParams["direction"] as? String) {
        "0" -> 0
        "90" -> 1
        "180" -> 2
        "270" -> 3
        else -> return MqttControlMessage("", emptyMap())
    }
    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/screen-direction",
        mapOf("direction" to direction),
    )
}
