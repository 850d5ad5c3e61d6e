package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Zigbee motor calibration transformation.
 * Handles: calibration, fullCompTime, clearLimit, setLimit, runningMode via WebSocket to MQTT
 */

/**
 * Maps the WebSocket calibration index to the MQTT motorClb value.
 */
val CalibrationZigbeeMap: List<String> = listOf("calibration", "calibrate", "normal")

/**
 * Transform calibration status from WebSocket format to MQTT format.
 */
fun transformCalibrationWebSocketToMqtt(
    websocketParams: Map<String, Any?>,
    mqttParams: MutableMap<String, Any?>,
    position: String
) {
    // The index is truncated to Int; 0, 1 or 2 are valid, anything else throws
    // IndexOutOfBoundsException.
    val calibration = websocketParams["calibration"] as Number
    val motorClb = CalibrationZigbeeMap[calibration.toInt()]
    mqttParams["motorClb"] = motorClb
    mqttParams["position"] = position
}

/**
 * Transform fullCompTime from WebSocket format to MQTT format.
 */
fun transformFullCompTimeWebSocketToMqtt(
    websocketParams: Map<String, Any?>,
    mqttParams: MutableMap<String, Any?>
) {
    // All three casts throw if fullCompTime, time or enable is missing or mistyped.
    val fullCompTime = websocketParams["fullCompTime"] as Map<String, Any?>
    val time = fullCompTime["time"] as Number
    val enable = fullCompTime["enable"] as Boolean
    // The flag selects which offset field receives the time instead of being sent itself.
    val field = if (enable) "allOpenTimeOffset" else "allOffTimeOffset"
    mqttParams[field] = mapOf("value" to time.toInt())
}

/**
 * Transform fullCompTime (with enable flag) from WebSocket format to MQTT configure/motor-clb format.
 */
fun transformFullCompTimeWithEnableWebSocketToMqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // Unlike the variant above, this always writes allOpenTimeOffset and sends the flag
    // separately.
    val fullCompTime = websocketParams["fullCompTime"] as Map<String, Any?>
    val time = fullCompTime["time"] as Number
    val enable = fullCompTime["enable"] as Boolean
    
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/motor-clb",
        params = mapOf(
            "allOpenTimeOffset" to time.toInt(),
            "allOpenTimeOffsetEnable" to enable
        )
    )
}

/**
 * Transform clearLimit from WebSocket format to MQTT format.
 */
fun transformClearLimitWebSocketToMqtt(
    websocketParams: Map<String, Any?>,
    mqttParams: MutableMap<String, Any?>
) {
    // Empty position marks an unrecognised clearLimit value, in which case mqttParams is left
    // unchanged.
    var position = ""
    // Throws if clearLimit is absent.
    val clearLimit = websocketParams["clearLimit"]!!
    when (clearLimit) {
        "all" -> position = "default"
        "upper" -> position = "open"
        "lower" -> position = "close"
    }
    if (position.isNotEmpty()) {
        mqttParams["motorClb"] = "calibration"
        mqttParams["position"] = position
    }
}

/**
 * Transform setLimit from WebSocket format to MQTT format.
 */
fun transformSetLimitWebSocketToMqtt(
    websocketParams: Map<String, Any?>,
    mqttParams: MutableMap<String, Any?>
) {
    val setLimit = websocketParams["setLimit"]!!
    // Every value other than "lower", including unknown ones, maps to "open".
    val position = if (setLimit == "lower") "close" else "open"
    mqttParams["motorClb"] = "calibrate"
    mqttParams["position"] = position
}

/**
 * Transform runningMode from WebSocket format to MQTT format.
 */
fun transformRunningModeWebSocketToMqtt(
    websocketParams: Map<String, Any?>,
    mqttParams: MutableMap<String, Any?>
) {
    val runningMode = websocketParams["runningMode"]!!
    // Matches only Int 1 or 2; other values leave mqttParams unchanged.
    val modeValue = when (runningMode) {
        1 -> "inching"
        2 -> "continuou"
        else -> ""
    }
    if (modeValue.isNotEmpty()) {
        mqttParams["modeValue"] = modeValue
    }
}
