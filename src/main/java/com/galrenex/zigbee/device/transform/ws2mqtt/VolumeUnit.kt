/*
 * Translates a short volume-unit code into a water-flow unit name and sends it on the water-valve
 * settings topic for the given channel, which defaults to 1.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

fun transformVolumeUnitWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
    channel: Int = 1
): MqttControlMessage {
    val volumeUnit = when (websocketParams["volumeUnit"]) {
        "l" -> "liter"
        "g" -> "us_gallon"
        "imG" -> "imperial_gallon"
        else -> {
            // Matching is exact and case-sensitive, so "L", null or any other value produces an
            // empty topic and an empty payload.
            return MqttControlMessage("", emptyMap())
        }
    }

    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/water-valve-settings/$channel",
        mapOf("water_flow_unit" to volumeUnit)
    )
}
