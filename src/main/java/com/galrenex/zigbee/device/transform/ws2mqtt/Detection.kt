/*
 * Passes the WebSocket detection value through as occupancy_sensitivity on the configure/occupancy
 * topic; the strict cast throws when the value is missing.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * P_MI151_人体/物体移动侦测
 */
internal fun transformDetectionWebSocket2MotionMqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    val detection = websocketParams["detection"] as Number
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/occupancy",
        mapOf("occupancy_sensitivity" to detection),
    )
}
