/*
 * Builds the barometric-pressure calibration message. The pressureCorrection value must be a
 * Number; it is multiplied by 100 and divided by threshold, so 1.5 with a threshold of 10 gives
 * 15.0.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * 压力矫正
 */
fun transformPressureCorrectionWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
    threshold: Float
): MqttControlMessage {
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/barometric-pressure",
        mapOf(
            "calibration" to
                mapOf(
                    "value"
                        to ((websocketParams["pressureCorrection"] as Number).toFloat() * 100) / threshold
                )
        )
    )
}
