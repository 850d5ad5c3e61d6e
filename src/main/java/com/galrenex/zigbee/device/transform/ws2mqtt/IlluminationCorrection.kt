/*
 * Forwards the illuminationCorrection number unchanged to the device's illumination configure
 * topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

internal fun transformIlluminationCorrectionWebSocket2MotionMqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
): MqttControlMessage {
    // The cast throws when the key is missing or its value is not a number.
    val value = websocketParams["illuminationCorrection"] as Number
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/illumination",
        params = mapOf("illuminationCorrection" to value),
    )
}
