/*
 * Builds MQTT messages for temperature calibration and hysteresis from WebSocket fields. Two
 * variants send calibration.value to the configure/temperature topic: one divides a Number by
 * threshold, and the other parses a String without scaling. The third sends a low and high
 * hysteresis pair, and returns null when either bound is missing.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * TempCorrection 协议转换（除以 threshold 的版本）：
 * WebSocket: tempCorrection (Number)
 * MQTT: zigbee/device/{deviceMac}/configure/temperature
 */
fun transformTempCorrectionWebSocket2MqttWithThreshold(deviceMac: String, websocketParams: Map<String, Any>, threshold: Float): MqttControlMessage {
    // This cast is not safe, so a missing or non-numeric tempCorrection throws. A value of -15
    // with a threshold of 10 is sent as -1.5.
    val tempCorrectionValue = websocketParams["tempCorrection"] as Number
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/temperature",
        params = mapOf(
            "calibration" to mapOf(
                "value" to (tempCorrectionValue.toFloat() / threshold)
            )
        )
    )
}

fun transformTempCorrectionWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    // This variant expects text such as "-1.5". toFloat throws NumberFormatException on
    // non-numeric text, and the parsed value is sent without any division.
    val tempCorrectionValue = websocketParams["tempCorrection"] as String
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/temperature",
        params = mapOf(
            "calibration" to mapOf(
                "value" to tempCorrectionValue.toFloat()
            )
        )
    )
}

fun transform7050TempCorrectionWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>, threshold: Float): MqttControlMessage? {
    // A missing or non-numeric bound returns null instead of sending half a range.
    val temControlMaxValue = websocketParams["temControlMaxValue"] as? Number ?: return null
    val temControlMinValue = websocketParams["temControlMinValue"] as? Number ?: return null
    // With a min of 200, a max of 250 and a threshold of 10, the low threshold is 20.0 and the
    // high threshold is 25.0.
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/thermostat/temperature-hysteresis",
        params = mapOf(
            "temperature_hysteresis" to mapOf(
                "low_threshold" to (temControlMinValue.toFloat() / threshold),
                "high_threshold" to (temControlMaxValue.toFloat() / threshold)
            )
        )
    )
}
