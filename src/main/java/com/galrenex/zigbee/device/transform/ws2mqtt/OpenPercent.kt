package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * openPercent (窗帘当前位置百分比) 的 WebSocket 到 MQTT 消息转换
 * topic 为 zigbee/device/<mac>/update/percentage
 */
fun transformCurtainOpenPercentWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // An unchecked cast: a missing or non-numeric openPercent throws here instead of producing a
    // message.
    val openPercent = websocketParams["openPercent"] as Number
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/update/percentage",
        params = mapOf("percentage" to openPercent)
    )
}

/**
 * openPercent (散热器当前功率百分比) 的 WebSocket 到 MQTT 消息转换
 * topic 为 zigbee/device/<mac>/update/power-percentage/open
 */
fun transformThermostatOpenPercentWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // Same unchecked cast as the curtain path; the value is forwarded unchanged under
    // openedPercentage.
    val openPercent = websocketParams["openPercent"] as Number
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/update/power-percentage/open",
        params = mapOf("openedPercentage" to openPercent)
    )
}
