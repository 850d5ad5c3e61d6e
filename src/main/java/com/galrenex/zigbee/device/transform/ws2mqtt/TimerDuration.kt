/*
 * Both functions build thermostat timer-mode messages from workModeTime. When the value is absent
 * or of an unusable type, they return a message with an empty topic and an empty payload. The
 * first scales the value by a float factor, and the second converts it through
 * localEpochSecondsToStandardTimestamp.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.utils.localEpochSecondsToStandardTimestamp
import com.galrenex.zigbee.device.MqttControlMessage

fun transformTimerDurationWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
    threshold: Float = 1.0f
): MqttControlMessage {
    val workModeTime = websocketParams["workModeTime"]
        ?: return MqttControlMessage("", emptyMap())

    // A non-numeric String throws NumberFormatException here; it does not fall back to the empty
    // message.
    val endTime = when (workModeTime) {
        is String -> workModeTime.toLong()
        is Number -> workModeTime.toLong()
        else -> return MqttControlMessage("", emptyMap())
    }

    // A Long times a Float gives a Float, so 1200 with the default factor is sent as 1200.0.
    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/thermostat-target-setpoint/timer-mode",
        mapOf("endTime" to endTime * threshold)
    )

}

fun transformTrvGen2TimerDurationWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // Because of toLongOrNull, a non-numeric string becomes null and returns the empty message.
    val endTime = websocketParams["workModeTime"]?.let {
        when(it) {
            is String -> it.toLongOrNull()
            is Number -> it.toLong()
            else -> null
        }
    } ?: return MqttControlMessage("", emptyMap())

    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/thermostat-target-setpoint/timer-mode",
        mapOf("endTime" to endTime.localEpochSecondsToStandardTimestamp())
    )
}
