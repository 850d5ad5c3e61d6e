/*
 * Turns the two relay-output flags of a websocket request into a thermostat relay-output update,
 * returning null if either flag is missing or not a Boolean.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

fun transformRelayOutputWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage? {
    val floorHeatingOutput = websocketParams["floorHeatingOutput"] as? Boolean ?: return null
    val dryContactOutput = websocketParams["dryContactOutput"] as? Boolean ?: return null

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/thermostat/relay-output",
        params = mapOf(
            "floor_heating" to if (floorHeatingOutput) "normally_open" else "normally_closed",
            "dry_contact" to if (dryContactOutput) "normally_open" else "normally_closed",
        ),
    )
}
