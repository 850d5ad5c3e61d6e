/*
 * Converts relay-separation settings from websocket parameters into MQTT update messages; if the
 * expected field is missing or mistyped, each function returns a message with an empty topic and
 * no params.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

fun transformRelaySeparateWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage {
    val relaySeparations = websocketParams["relaySeparations"] as? List<Map<String, Any?>>
        ?: return MqttControlMessage(topic = "", params = emptyMap())

    // One entry goes to the relay-separate topic without its outlet; zero or several go to the
    // per-outlet topic, so an empty list sends an empty relaySeparations list.
    if (relaySeparations.count() == 1) {
        val relaySeparations = relaySeparations.first()
        // Only the Int 1 enables; a missing key or any other value gives false.
        val enable = relaySeparations["enable"] == 1

        return MqttControlMessage(
            topic = "zigbee/device/$deviceMac/update/relay-separate",
            params = mapOf(
                "relaySeparate" to enable,
            ),
        )
    } else {
        return MqttControlMessage(
            topic = "zigbee/device/$deviceMac/update/toggle-relay-separate",
            params = mapOf("relaySeparations" to relaySeparations.map {
                mapOf(
                    "outlet" to it["outlet"],
                    "enable" to (it["enable"] == 1)
                )
            })
        )
    }
}

fun transform7054RelaySeparateWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>,
): MqttControlMessage {
    val relaySeparate = websocketParams["relaySeparation"] as? Number
        ?: return MqttControlMessage(topic = "", params = emptyMap())
    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/toggle-relay-separate",
        params = mapOf(
            "relaySeparations" to listOf(
                mapOf("outlet" to 0, "enable" to (relaySeparate.toInt() == 1))
            )
        )
    )
}
