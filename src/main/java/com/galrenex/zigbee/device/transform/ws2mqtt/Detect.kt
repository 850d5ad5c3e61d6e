/*
 * Builds configure/detect messages for two sensor models. Both put the interval under
 * detectInterval, so the second function renames judgeTime to that key.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * P_MI150_信号侦测强度
 */
internal fun transformDetectIntervalWebSocket2DetectMqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // The strict cast throws when detectInterval is missing or not numeric.
    val detectInterval = websocketParams["detectInterval"] as Number
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/detect",
        mapOf(
            "detectInterval" to detectInterval,
        ),
    )
}

/**
 * P_MI151_判断时间_感应器灵敏度
 */
internal fun transformJudgeTimeAndSensitivityWebSocket2DetectMqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    val judgeTime = websocketParams["judgeTime"] as? Number
    val sensitivity = websocketParams["sensitivity"] as? Number
    // Each field is added only when it is numeric, so sending only sensitivity yields a payload
    // that holds just detectSensitivity.
    val map = mutableMapOf<String, Any>()
    judgeTime?.let { map.putAll(mapOf("detectInterval" to it)) }
    sensitivity?.let { map.putAll(mapOf("detectSensitivity" to it)) }
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/detect",
        map,
    )
}
