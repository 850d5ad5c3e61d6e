package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Zigbee low battery status transformation.
 * Handles: lowBatteryStatus via WebSocket to MQTT
 */

/**
 * Transform lowBatteryStatus from WebSocket format to MQTT format.
 * Converts string like "open_20" to lowBatteryValveOpeningPercent: 20
 */
fun transformLowBatteryStatusWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // A missing or non-string value yields an empty-topic message rather than null.
    val lowBatteryStatus = websocketParams["lowBatteryStatus"] as? String
        ?: return MqttControlMessage("", emptyMap())
    
    // "off" maps to 0 and "open_N" to N, e.g. "open_20" gives 20; a non-integer suffix or any
    // other string yields an empty-topic message.
    val value = when {
        lowBatteryStatus == "off" -> 0
        lowBatteryStatus.startsWith("open_") -> {
            lowBatteryStatus.removePrefix("open_").toIntOrNull() ?: return MqttControlMessage("", emptyMap())
        }
        else -> return MqttControlMessage("", emptyMap())
    }
    
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/battery",
        params = mapOf("lowBatteryValveOpeningPercent" to value)
    )
}
