/*
 * Builds the MQTT message that switches overheat protection on or off, and splits the overheat
 * keys of a WebSocket request into separate parameter groups so each group can be converted on its
 * own.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * overheat-protection-enable (过热保护开关) 的 WebSocket 到 MQTT 消息转换
 */
fun transformOverheatEnableWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // Only a Boolean true enables protection; a missing key or a non-Boolean value sends false.
    val enable = (websocketParams["overheatEnable"] as? Boolean) == true
    return MqttControlMessage(
        topic = "zigbee/device/${deviceMac}/update/thermostat/overheat-protection",
        params = mapOf("enabled" to enable)
    )
}

/**
 * 过热保护消息检查逻辑
 */
fun checkOverheatWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    // The two temperature keys form one group, so Celsius and Fahrenheit values for the same
    // request stay together.
    val overheat = listOf(
        setOf("overheatEnable"),
        setOf("overheatTemp", "overheatTempF")
    )
    // For {overheatEnable: true, overheatTemp: 450, x: 1} two maps are appended, {overheatEnable:
    // true} and {overheatTemp: 450}, and x is dropped.
    overheat.forEach { keys ->
        val params = websocketParams.filterKeys { keys.contains(it) }
        // A group with none of its keys present adds nothing, so the list grows by zero, one or
        // two entries.
        if (params.isNotEmpty()) {
            websocketParamsList.add(params)
        }
    }
}
