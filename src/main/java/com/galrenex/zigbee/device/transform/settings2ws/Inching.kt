/*
 * Converts inching (pulse) settings from a settings map into WebSocket parameters. The list
 * variants return a "pulses" list with one map per outlet, and the other variants write flat pulse
 * keys into a map the caller supplies. Every function first requires settings to be a Map, and
 * otherwise returns an empty map or leaves the target untouched. Per-outlet variants walk the
 * "supported" map under "toggleInchingSetting", keyed by outlet. Single-outlet variants read
 * inchingEnable, inchingSwitch and inchingDelay directly.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * Transforms the toggle inching settings into the WebSocket "pulses" list.
 */
fun transformToggleInchingMqttCapabilities2WebSocket(settings: Any?) : Map<String, Any?> {
    if (settings !is Map<*, *>)
        return emptyMap<String, Any?>()

    // A missing or non-map "supported" node returns an empty map, not a "pulses" key holding an
    // empty list.
    val supportedPulses = ((settings.safeGetSettingsPropertyValue("toggleInchingSetting") as? Map<*, *>)
       ?.get("supported") as? Map<*, *>)
       ?: return emptyMap<String, Any?>()

    // Entries whose value is not a map are dropped, so the list can be shorter than the
    // "supported" map.
    return supportedPulses.mapNotNull { entry ->
        val outlet = entry.key
        // Absent delay or switch values fall back to a width of 1000 and a switch of "off". Pulse
        // is "on" only for a Boolean true.
        val values = entry.value as? Map<*, *> ?: return@mapNotNull null
        mapOf(
            "width" to (values["delay"] ?: 1000),
            "switch" to (values["inchingSwitch"] ?: "off"),
            "pulse" to if ((values["enable"] as? Boolean) == true) "on" else "off",
            "outlet" to (outlet.toString().toIntOrNull() ?: 1) - 1
        )
    }.let { pulses ->
        mapOf("pulses" to pulses)
    }
}

fun transformInchingMqttCapabilities2WebSocket(settings: Any?) : Map<String, Any?> {
    if (settings !is Map<*, *>)
        return emptyMap<String, Any?>()

    // Only a Boolean true enables the pulse; a string "true" or a missing value gives "off".
    val inchingEnable = (settings.safeGetSettingsPropertyValue("inchingEnable") as? Boolean) == true
    val inchingSwitch = settings.safeGetSettingsPropertyValue("inchingSwitch") ?: "off"
    val inchingDelay = settings.safeGetSettingsPropertyValue("inchingDelay") ?: 1000
    // A single-outlet device always reports one pulse, fixed at outlet 0.
    mapOf(
        "width" to inchingDelay,
        "switch" to inchingSwitch,
        "pulse" to if (inchingEnable) "on" else "off",
        "outlet" to 0
    ).let { pulse ->
        return mapOf("pulses" to listOf(pulse))
    }
}

fun transformPowerInchingMqttCapabilities2WebSocket(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    if (settings !is Map<*, *>)
        return

    websocketParams.apply {
        this["pulseEnable"] = (settings.safeGetSettingsPropertyValue("inchingEnable") as? Boolean) == true
        // The switch flag is true only when the setting equals the string "on".
        this["pulseSwitch"] = settings.safeGetSettingsPropertyValue("inchingSwitch") == "on"
        // The delay is passed through with no type check.
        this["pulseWidth"] = settings.safeGetSettingsPropertyValue("inchingDelay") ?: 1000
    }
}

fun transformPowerToggleInchingMqttCapabilities2WebSocket(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    if (settings !is Map<*, *>)
        return

    ((settings.safeGetSettingsPropertyValue("toggleInchingSetting") as? Map<*, *>)?.get("supported") as? Map<*, *>)?.forEach { entry ->
        val outlet = entry.key
        val values = entry.value as? Map<*, *> ?: return@forEach
        // Every outlet number gets a "0" prefix, so key "1" gives "01" and key "12" gives "012". A
        // non-numeric key becomes "01".
        val prefixOutlet = (outlet.toString().toIntOrNull() ?: 1).let { "0$it" }

        websocketParams.apply {
            this["pulseEnable_$prefixOutlet"] = (values["enable"] as? Boolean) == true
            this["pulseSwitch_$prefixOutlet"] = values["inchingSwitch"] == "on"
            // Only an Int delay is kept; a Long or Double delay falls back to 1000.
            this["pulseWidth_$prefixOutlet"] = (values["delay"] as? Int) ?: 1000
        }
    }
}

fun transformSingleInchingMqttCapabilities2WebSocket(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    if (settings !is Map<*, *>)
        return

    websocketParams.apply {
        (settings.safeGetSettingsPropertyValue("inchingEnable") as? Boolean)?.let {
            this["pulse"] = if (it) "on" else "off"
        }
        (settings.safeGetSettingsPropertyValue("inchingSwitch") as? String)?.let {
            this["pulseSwitch"] = it
        }
        (settings.safeGetSettingsPropertyValue("inchingDelay") as? Number)?.let {
            // Fractional delays are truncated, so 1500.7 becomes 1500.
            this["pulseWidth"] = it.toInt()
        }
    }
}

/**
 * Same as [transformSingleInchingMqttCapabilities2WebSocket].
 */
fun transformSingleInching7054MqttCapabilities2WebSocket(websocketParams: MutableMap<String, Any?>, settings: Any?) =
    transformSingleInchingMqttCapabilities2WebSocket(websocketParams, settings)
