/*
 * Builds the MQTT stepper configuration from one "stepper_<n>" WebSocket entry. The outlet and
 * stepper index are shifted by one, and a digit string is parsed into numbered steps. Any missing
 * field or parse exception ends in null, and exceptions are logged. The check function collects
 * every stepper key as its own single-entry map.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import android.util.Log
import com.galrenex.zigbee.device.MqttControlMessage

private const val TAG = "transformStepperWebSocket2Mqtt"

fun transformStepperWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage? {
    try {
        // Only the first matching entry in the map's iteration order is used.
        val stepperParams = websocketParams.entries.firstOrNull { it.key.startsWith("stepper_") } ?: return null

        val stepperId = stepperParams.key.substringAfter("stepper_").toIntOrNull() ?: return null
        val stepperData = stepperParams.value as? Map<*, *> ?: return null

        val mqttParams = mapOf(
            "enable_stepper" to stepperData["enable"],
            "switch_outlet" to (((stepperData["outlet"] as? Number)?.toInt() ?: return null) + 1),
            "enable_double_press" to stepperData["doublePress"],
            "double_press_interval" to stepperData["interval"],
            "step_list" to resolveStepList(stepperData["stepList"].toString())
        )

        val topic = "zigbee/device/$deviceMac/configure/stepper/${stepperId + 1}"
        return MqttControlMessage(topic, mqttParams as Map<String, Any>)
    } catch (e: Exception) {
        Log.e(TAG, "解析异常：reason=" + e.message)
        return null
    }
}

/**
 * Each three-digit group is one step, numbered from 1. "101110" gives {1: enable 1, outlets 0 and
 * 1; 2: enable 1, outlets 1 and 0}. A short last group such as "1" defaults its outlets to 0, and
 * an empty string gives an empty map.
 */
private fun resolveStepList(stepList: String): Map<Int, Map<String, Int>> {
    return stepList
        .chunked(3)
        .mapIndexed { index, it ->
            val enableStep = it[0].digitToInt()
            val relayOutlet1 = it.getOrNull(1)?.digitToInt() ?: 0
            val relayOutlet2 = it.getOrNull(2)?.digitToInt() ?: 0
            (index + 1) to mapOf(
                "enable_step" to enableStep,
                "relay_outlet_1" to relayOutlet1,
                "relay_outlet_2" to relayOutlet2
            )
        }
        .toMap()
}

fun checkTransformStepperWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    for ((key, value) in websocketParams) {
        // This uses contains, so it also collects keys in which "stepper_" is not the prefix. The
        // transform skips those keys.
        if (key.contains("stepper_")) {
            websocketParamsList.add(mapOf(key to value))
        }
    }
}
