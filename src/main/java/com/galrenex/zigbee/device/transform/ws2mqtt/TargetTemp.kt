/*
 * Converts a thermostat target temperature from WebSocket parameters into an MQTT setpoint message
 * for one mode, dividing the raw value by threshold. The first function checks the manual, eco and
 * timer fields in that order and sends only the first one that is numeric. The third-party variant
 * reads a single targetTemp field and always sends it to the manual-mode topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * 温度消息 WebSocket 转 Mqtt
 */
fun transformTargetTempWebSocket2Mqtt(
    threshold: Float,
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage? {
    val manTargetTemp = websocketParams["manTargetTemp"]
    val ecoTargetTemp = websocketParams["ecoTargetTemp"]
    val timerTargetTemp = websocketParams["timerTargetTemp"]

    // With manTargetTemp 215 and threshold 10, the message carries 21.5 on manual-mode, and any
    // eco or timer values are ignored.
    if (manTargetTemp is Number) {
        return MqttControlMessage(
            topic = "zigbee/device/$deviceMac/update/thermostat-target-setpoint/manual-mode",
            params = mapOf("targetSetpoint" to manTargetTemp.toFloat() / threshold)
        )
    }

    if (ecoTargetTemp is Number) {
        return MqttControlMessage(
            topic = "zigbee/device/$deviceMac/update/thermostat-target-setpoint/eco-mode",
            params = mapOf("targetSetpoint" to ecoTargetTemp.toFloat() / threshold)
        )
    }

    if (timerTargetTemp is Number) {
        return MqttControlMessage(
            topic = "zigbee/device/$deviceMac/update/thermostat-target-setpoint/timer-mode",
            params = mapOf("targetSetpoint" to timerTargetTemp.toFloat() / threshold)
        )
    }

    // Reached only when none of the three fields holds a number.
    return null
}

fun transformThirdPartyTargetTempWebSocket2Mqtt(
    threshold: Float,
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage? {
    // A missing or non-numeric targetTemp returns null and no message is sent.
    val targetTemp = websocketParams["targetTemp"] as? Number ?: return null

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/thermostat-target-setpoint/manual-mode",
        params = mapOf("targetSetpoint" to targetTemp.toFloat() / threshold)
    )
}
