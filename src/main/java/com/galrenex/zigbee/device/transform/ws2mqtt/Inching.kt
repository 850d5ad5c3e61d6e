/*
 * Converts inching (pulse) settings that arrive as WebSocket parameters into an MqttControlMessage
 * for a device's configure topic. Single-channel input goes to the "inching" topic. Multi-channel
 * input goes to "toggle-inching" with a "supported" map keyed by a one-based channel string. Each
 * function expects its own key layout. The first and third return a message with an empty topic
 * and empty payload when required input is missing.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/*********** 处理 pulses 点动(单路/多路) 的回调函数 *************/
fun transformInchingWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    // A missing or non-list "pulses" gives the empty message.
    val pulsesList = websocketParams["pulses"] as? List<*> ?: return MqttControlMessage("", emptyMap())
    // Exactly one entry is treated as a single channel. An empty list falls to the multi-channel
    // branch and yields an empty "supported" map.
    return if (pulsesList.size == 1) {
        // The "switch" and "width" values are copied unchecked, so a missing key puts null into
        // the payload.
        val firstItem = pulsesList.firstOrNull() as? Map<String, Any> ?: return MqttControlMessage("", emptyMap())
        MqttControlMessage(
            "zigbee/device/$deviceMac/configure/inching",
            mapOf(
                "enable" to (firstItem["pulse"] == "on"),
                "inchingSwitch" to firstItem["switch"],
                "delay" to firstItem["width"]
            ) as Map<String, Any>
        )
    } else {
        val supported = pulsesList
            .mapNotNull { item ->
                val pulseItem = item as? Map<String, Any> ?: return@mapNotNull null
                // Outlets are zero-based on input, so outlet 2 becomes key "3". A missing or
                // non-Int outlet counts as 0, so such entries share key "1" and toMap keeps the
                // last one.
                val outlet = ((pulseItem["outlet"] as? Int ?: 0) + 1).toString()
                // Here "switch" must be a String and "width" an Int, or the cast throws.
                outlet to mapOf(
                    "enable" to (pulseItem["pulse"] == "on"),
                    "inchingSwitch" to pulseItem["switch"] as String,
                    "delay" to pulseItem["width"] as Int
                )
            }
            .toMap()
        MqttControlMessage(
            "zigbee/device/$deviceMac/configure/toggle-inching",
            mapOf("supported" to supported)
        )
    }
}

/*********** 处理 powerInching(带 _N 后缀的为多路) 的回调函数 *************/
fun transformPowerInchingWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    val inputKeys = websocketParams.keys

    // Any key containing an underscore selects the multi-channel form. The channel data is then
    // read only from suffixed keys.
    return if (inputKeys.any { it.contains("_") }) {
        // Trailing digits are collected once per outlet, so pulseEnable_0 and pulseWidth_0 give
        // one outlet "0", emitted as "1". Keys with an underscore but no trailing digits are
        // ignored. Enable and switch are true only for a boolean true, and a non-Int width becomes
        // 1000.
        val supportedDict = inputKeys
            .filter { "_" in it }
            .mapNotNull { "_(\\d+)$".toRegex().find(it)?.groupValues?.get(1) }
            .distinct()
            .associate { outlet ->
                (outlet.toInt() + 1).toString() to mapOf(
                    "enable" to (websocketParams["pulseEnable_$outlet"] == true),
                    "inchingSwitch" to if (websocketParams["pulseSwitch_$outlet"] == true) "on" else "off",
                    "delay" to ((websocketParams["pulseWidth_$outlet"] as? Int) ?: 1000)
                )
            }

        MqttControlMessage(
            "zigbee/device/$deviceMac/configure/toggle-inching",
            mapOf("supported" to supportedDict)
        )
    } else {
        // The single-channel width accepts any Number. A missing or non-numeric width becomes
        // 1000.
        MqttControlMessage(
            "zigbee/device/$deviceMac/configure/inching",
            mapOf(
                "enable" to (websocketParams["pulseEnable"] == true),
                "inchingSwitch" to if (websocketParams["pulseSwitch"] == true) "on" else "off",
                "delay" to ((websocketParams["pulseWidth"] as? Number) ?: 1000)
            )
        )
    }
}

/*********** 处理 单路 inching 的回调函数 *************/
fun transformSingleInchingWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    // Here "pulse" is a string compared to "on", and the switch string is passed through as given.
    val pulse = websocketParams["pulse"] as? String
    val width = (websocketParams["pulseWidth"] as? Number)?.toInt()
    val switch = websocketParams["pulseSwitch"] as? String

    // Without pulse or width nothing is sent. The width is truncated by toInt, so 1500.7 becomes
    // 1500.
    if (pulse == null || width == null) {
        return MqttControlMessage("", emptyMap())
    }
    val data = mutableMapOf<String, Any>(
        "enable" to (pulse == "on"),
        "delay" to width
    )
    // The inchingSwitch field is added only when the input supplied a string switch.
    switch?.let {
        data["inchingSwitch"] = it
    }

    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/inching",
        data
    )
}
