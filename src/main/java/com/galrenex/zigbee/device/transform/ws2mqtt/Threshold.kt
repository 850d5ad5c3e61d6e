/*
 * Builds a threshold-breaker configuration message from the power, current and voltage alarm
 * limits in the WebSocket parameters.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage
import kotlin.math.roundToInt

private val mapping = mapOf(
    "pAlarmMin" to "lowerPower",
    "pAlarmMax" to "upperPower",
    "cAlarmMin" to "lowerElectricCurrent",
    "cAlarmMax" to "upperElectricCurrent",
    "vAlarmMin" to "lowerVoltage",
    "vAlarmMax" to "upperVoltage"
)

fun transformThresholdWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
): MqttControlMessage {
    // Entries follow the order of mapping. Missing or non-Number values are skipped, so supported
    // may be empty. Because toInt truncates, a value such as -1.4 also passes as -1.
    val supported = mapping.mapNotNull { (source, target) ->
        val raw = websocketParams[source] as? Number
        // -1 is passed through as a sentinel. Other values are scaled by 100 and rounded
        // to Int: 2.7 gives 270.
        val value = raw?.let { if (it.toInt() == -1) -1 else (it.toDouble() / 0.01).roundToInt() }

        value?.let {
            mapOf(
                "name" to target,
                "value" to mapOf("value" to it)
            )
        }
    }

    val topic =
        "zigbee/device/$deviceMac/configure/threshold-breaker"

    return MqttControlMessage(
        topic,
        mapOf("supported" to supported)
    )

}
