/*
 * Chooses between the motion and detect variants of two websocket-to-MQTT transforms by reading
 * the capabilities in the sub-device's raw message. Motion is checked first, so a device listing
 * both capabilities, or neither, uses the motion transform; only a device with detect and no
 * motion takes the detect path. Both functions pass the sub-device's mac and the unchanged
 * parameters.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import android.util.Log
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage

fun transformJudgeTimeAndSensitivityWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>,
): MqttControlMessage {
    val capabilities = subDevice.rawMessage.capabilities
    val isMotion = capabilities.any { it.capability == "motion" }
    val isDetect = capabilities.any { it.capability == "detect" }

    // The result is logged with both capability flags before it is returned, so the chosen branch
    // can be told from the log.
    val mqttMessage = when {
        isMotion -> transformJudgeTimeAndSensitivityWebSocket2MotionMqtt(
            subDevice.mac,
            websocketParams
        )

        isDetect -> transformJudgeTimeAndSensitivityWebSocket2DetectMqtt(
            subDevice.mac,
            websocketParams
        )

        else -> transformJudgeTimeAndSensitivityWebSocket2MotionMqtt(subDevice.mac, websocketParams)
    }
    Log.d("TAG", "transformJudgeTimeAndSensitivityWebSocket2Mqtt: $isMotion $isDetect $mqttMessage")
    return mqttMessage
}

/**
 * Routes to the detect-interval transforms, with the same motion-first and motion-fallback
 * order.
 */
fun transformDetectIntervalWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>,
): MqttControlMessage {
    val capabilities = subDevice.rawMessage.capabilities
    val isMotion = capabilities.any { it.capability == "motion" }
    val isDetect = capabilities.any { it.capability == "detect" }

    return when {
        isMotion -> transformDetectIntervalWebSocket2MotionMqtt(subDevice.mac, websocketParams)
        isDetect -> transformDetectIntervalWebSocket2DetectMqtt(subDevice.mac, websocketParams)
        else -> transformDetectIntervalWebSocket2MotionMqtt(subDevice.mac, websocketParams)
    }
}
