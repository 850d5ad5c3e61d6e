/*
 * Turns WebSocket startup settings into MQTT control messages, each a topic under
 * zigbee/device/<mac>/ plus a payload map. The check functions split one incoming params map into
 * smaller maps and append them to a caller-supplied list. Those maps match the keys the transform
 * functions read: {outlet, startup} for toggle startup, {outlet, enableDelay, width} for
 * per-outlet delay, and {enableDelay, delayWidth} for the device delay. Outlet numbers become
 * topic indices plus one. Where the required fields are missing, the toggle transforms return a
 * message with an empty topic and an empty map rather than null.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Returns null unless "startup" is "diy" and "startupDiy" is a map. The result's "name" comes from
 * ServerToZigbeeNameKeyMap when ltype is mapped, otherwise the raw ltype, otherwise an empty
 * string.
 */
fun getDiyStartupLightModeParams(params: Map<String, Any>): Map<String, Any?>? {
    val startup = params["startup"] as? String
    // The unchecked cast accepts any Map, so keys are not checked to be Strings.
    val startupDiy = params["startupDiy"] as? Map<String, Any>

    if (startup == "diy" && startupDiy != null) {
        val lType = startupDiy["ltype"] as? String
        var name = ServerToZigbeeNameKeyMap[lType ?: ""] ?: (startupDiy["ltype"] as? String ?: "")

        val ltypeKey = startupDiy["ltype"] as? String ?: ""
        // The raw parameters sit under the key named by the ltype value, so ltype "color" reads
        // startupDiy["color"]. A missing or non-map entry gives an empty map.
        val rawParams = startupDiy[ltypeKey] as? Map<String, Any> ?: emptyMap()
        val lightModeParams = convertWebSocketToMqttLightModeParams(rawParams)

        // 特殊处理：normal 模式的判断
        if (name == "normal") {
            // This tests the raw parameters, not the converted ones. For example, {ct: 50, br: 80}
            // gives "cct", and {r: 255, g: 0, b: 0} gives "rgb".
            name = if (rawParams.containsKey("ct")) "cct" else "rgb"
        }

        // "name" is inserted first, so a "name" key in lightModeParams overwrites it.
        return mapOf<String, Any?>("name" to name).toMutableMap().apply {
            putAll(lightModeParams)
        }
    }

    return null
}

fun transformStartUpWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    val startup = websocketParams["startup"] as? String
    val lightModeParams = getDiyStartupLightModeParams(websocketParams)
    // Only "flip" is renamed. Other values pass unchanged, and a missing or non-String startup
    // becomes an empty string.
    val adjustedStartup = if (startup == "flip") "toggle" else (startup ?: "")

    val params = mutableMapOf<String, Any>("startup" to adjustedStartup)
    // "light-mode" is present only in the diy case.
    if (lightModeParams != null) {
        params["light-mode"] = lightModeParams
    }

    val topic = "zigbee/device/$deviceMac/update/startup"
    return MqttControlMessage(topic, params)
}

fun transformToggleStartUpWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    val startup = websocketParams["startup"] as? String
    // A non-Int outlet, such as a Long or Double, gives null here and leads to the empty message.
    val outlet = websocketParams["outlet"] as? Int

    if (startup != null && outlet != null) {
        // Outlet 0 publishes to .../toggle-startup/1.
        val topic = "zigbee/device/$deviceMac/update/toggle-startup/${outlet + 1}"
        return MqttControlMessage(topic, mapOf("startup" to startup))
    }

    return MqttControlMessage("", emptyMap())
}

fun transformConfigureStartUpWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    // "width" selects the delay branch, as the delay needs it; a message with "enableDelay" but
    // no "width" goes on as a startup change.
    if (websocketParams.containsKey("width")) {
        // This uses equals against Int 1, so only an Integer 1 enables delay. 1L, "1" or true all
        // give false.
        val delayEnable = websocketParams["enableDelay"] == 1
        val delay = websocketParams["width"]!!

        val topic = "zigbee/device/$deviceMac/configure/startup"
        val data = mapOf("delayEnable" to delayEnable, "delay" to delay)
        return MqttControlMessage(topic, data)
    } else {
        // Without "width", "startup" must be present and a String, otherwise the cast throws.
        val startup = websocketParams["startup"] as String
        val topic = "zigbee/device/$deviceMac/update/startup"
        return MqttControlMessage(topic, mapOf("startup" to startup))
    }
}

fun checkTransformToggleStartUpWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    for ((key, value) in websocketParams) {
        // For example, "startup_01" gives outlet 1 and "startup_010" gives 10. A bare "startup_0"
        // leaves no digits and is skipped, and keys like "startup_1" never match.
        if (key.startsWith("startup_0")) {
            val outlet = key.removePrefix("startup_0").toIntOrNull()
            val cmd = value as? String

            if (outlet != null && cmd != null) {
                websocketParamsList.add(mapOf("outlet" to outlet, "startup" to cmd))
            }
        }
    }
}

fun transformConfigureToggleStartUpWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    // A missing or non-Int outlet falls back to 0 and so targets .../toggle-startup/1.
    val outlet = (websocketParams["outlet"] as? Int) ?: 0

    // Unlike transformConfigureStartUpWebSocket2Mqtt, both keys are required here.
    if (websocketParams.containsKey("enableDelay") && websocketParams.containsKey("width")) {
        val delayEnable = websocketParams["enableDelay"] == 1
        val delay = websocketParams["width"]!!

        val topic = "zigbee/device/$deviceMac/configure/toggle-startup/${outlet + 1}"
        val data = mapOf("delayEnable" to delayEnable, "delay" to delay)
        return MqttControlMessage(topic, data)
    }

    return MqttControlMessage("", emptyMap())
}

fun checkTransformDelayToggleStartUpWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    val configureList = websocketParams["configure"] as? List<Map<String, Any>>
    if (configureList != null) {
        for (item in configureList) {
            val outlet = item["outlet"] as? Int
            val startup = item["startup"] as? String

            // 是否存在延时参数
            val enableDelay = item["enableDelay"]
            val width = item["width"]

            // Items missing either outlet or startup are dropped. Items with both delay fields are
            // split into a startup map and a delay map. Otherwise the whole item is added,
            // including any extra keys.
            if (outlet != null && startup != null) {
                if (enableDelay != null && width != null) {
                    websocketParamsList.add(mapOf("outlet" to outlet, "startup" to startup))
                    websocketParamsList.add(mapOf("outlet" to outlet, "enableDelay" to enableDelay, "width" to width))
                } else {
                    websocketParamsList.add(item)
                }
            }
        }
    }
}

fun checkTransformDelayToggleStartupInvertWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    val configureList = websocketParams["configure"] as? List<Map<String, Any>>
    if (configureList != null) {
        for (item in configureList) {
            val outlet = item["outlet"] as? Int
            var startup = item["startup"] as? String

            // "invert" is renamed to "toggle" both in the split messages and in items without
            // delay fields, which are otherwise added as the original item.
            if (startup == "invert") {
                startup = "toggle"
            }

            // 是否存在延时参数
            val enableDelay = item["enableDelay"]
            val width = item["width"]

            if (outlet != null && startup != null) {
                if (enableDelay != null && width != null) {
                    websocketParamsList.add(mapOf("outlet" to outlet, "startup" to startup))
                    websocketParamsList.add(mapOf("outlet" to outlet, "enableDelay" to enableDelay, "width" to width))
                } else {
                    // The + operator builds a new map in which "startup" is replaced by the
                    // renamed value.
                    websocketParamsList.add(item + ("startup" to startup))
                }
            }
        }
    }
}

fun transformConfigureStartUpDelayWidthWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any>): MqttControlMessage {
    val delayEnable = websocketParams["enableDelay"] == 1
    // This throws NullPointerException when "delayWidth" is absent, while a missing "enableDelay"
    // just means false.
    val delay = websocketParams["delayWidth"]!!

    val topic = "zigbee/device/$deviceMac/configure/startup"
    val data = mapOf("delayEnable" to delayEnable, "delay" to delay)
    return MqttControlMessage(topic, data)
}

fun checkTransformStartUpDelayWidthWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    // For example, {startup: "on", enableDelay: 1, delayWidth: 5, x: 2} yields {startup: "on"} and
    // {enableDelay: 1, delayWidth: 5}. Unlisted keys are dropped, groups with no present key are
    // skipped, and null values are kept.
    val keySets = listOf(
        setOf("startup"),
        setOf("enableDelay", "delayWidth") // 延迟参数
    )

    for (keySet in keySets) {
        val filteredMap = websocketParams.filterKeys { it in keySet }

        if (filteredMap.isNotEmpty()) {
            websocketParamsList.add(filteredMap)
        }
    }
}
