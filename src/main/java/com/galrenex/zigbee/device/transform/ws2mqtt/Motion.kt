package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Zigbee motion detection transformation.
 * Handles: detectInterval, judgeTime, sensitivity via WebSocket to MQTT
 */

/**
 * Transform detectInterval from WebSocket format to motion MQTT format.
 */
fun transformDetectIntervalWebSocket2MotionMqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // Unchecked cast: a missing or non-numeric detectInterval throws.
    val detectInterval = websocketParams["detectInterval"] as Number
    
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/motion",
        params = mapOf("motionInterval" to detectInterval)
    )
}

/**
 * Transform judgeTime and sensitivity from WebSocket format to motion MQTT format.
 */
fun transformJudgeTimeAndSensitivityWebSocket2MotionMqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // judgeTime is sent as motionInterval, the same field that detectInterval sets.
    val judgeTime = websocketParams["judgeTime"] as? Number
    val sensitivity = websocketParams["sensitivity"] as? Number
    
    // If neither field is present, data is empty but still sent on the configure topic.
    val data = mutableMapOf<String, Any>()
    if (judgeTime != null) {
        data.putAll(mapOf("motionInterval" to judgeTime))
    }
    if (sensitivity != null) {
        // Any value other than 2 or 3 falls back to "low"
        val motionSensitivity = when (sensitivity) {
            // Matches only an Int 2 or 3; a Long or Double with the same value falls into "low".
            2 -> "medium"
            3 -> "high"
            else -> "low"
        }
        data.putAll(mapOf("motionSensitivity" to motionSensitivity))
    }
    
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/motion",
        params = data
    )
}
