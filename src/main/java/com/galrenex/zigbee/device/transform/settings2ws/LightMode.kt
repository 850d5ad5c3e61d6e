/*
 * Flattens light-mode settings into a map from mode name to short keys. Each settings entry holds
 * a mode map under "value", either inside a CapabilitySetting or a plain map; entries without one
 * are skipped.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.service_manager.CapabilitySetting
import com.galrenex.zigbee.device.transform.mqtt2ws.NameKeyMap

fun transformLightModeMqttCapability2WebSocket(settings: Any?) : Map<String, Any?> {
    if (settings !is Map<*, *>)
        return emptyMap<String, Any?>()

    val lightModeParams = mutableMapOf<String, Any?>()
    for ((_, value) in settings) {
        val modeValue = (when (value) {
            is CapabilitySetting -> value.value
            is Map<*, *> -> value["value"]
            else -> null
        } as? Map<*, *>) ?: continue

        // A name found in NameKeyMap is translated; otherwise the raw name is used, and entries
        // with no string name are skipped.
        val modeName = NameKeyMap[modeValue["name"]]
            ?: (modeValue["name"] as? String)
            ?: continue
        // The "normal" mode is never sent.
        if (modeName == "normal")
            continue

        // 去掉之前 name 和 value 外包的一层
        val mode = mutableMapOf<String, Any?>()
        // Modes are keyed by name, so a later entry with the same name replaces the earlier one.
        lightModeParams[modeName] = mode

        // A mode with a "transform" key yields only tf, colorList, br and sp, and ignores its
        // other fields. A transform that is not a map is treated as empty, giving type 0, no
        // colors, br 0 and sp 0.
        if (modeValue.containsKey("transform")) {
            val transform = modeValue["transform"] as? Map<*, *> ?: emptyMap<Any, Any>()
            val type = transform["type"] ?: 0
            val colors = transform["colors"] ?: emptyList<Any>()
            val brightness = transform["brightness"] ?: 0
            val speed = transform["speed"] as? Map<*, *>

            mode["tf"] = type
            mode["colorList"] = colors
            mode["br"] = brightness
            // Speed is read from its nested "value", e.g. {value: 3} gives sp 3.
            mode["sp"] = speed?.get("value") ?: 0
            continue
        }

        // Each component map contributes its "value", e.g. {value: 80} gives br 80. Absent
        // components leave their key out of the mode.
        val brightness = modeValue["brightness"] as? Map<*, *>
        brightness?.also {
            mode["br"] = it["value"] ?: 0
        }

        val colorTemperature = modeValue["colorTemperature"] as? Map<*, *>
        colorTemperature?.also {
            mode["ct"] = it["value"] ?: 0
        }

        val hue = modeValue["hue"] as? Map<*, *>
        hue?.also {
            mode["hue"] = it["value"] ?: 0
        }

        val saturation = modeValue["saturation"] as? Map<*, *>
        saturation?.also {
            mode["saturation"] = it["value"] ?: 0
        }
    }

    return lightModeParams
}
