/*
 * Converts fan-light parameters between a switches list, where outlet 0 is the light and outlets 1
 * to 3 encode fan speed, and a flat form with light, fan and speed. transformFanLight2MdnsParams
 * reads the stored status from DeviceStatusManager so light is sent only when it changed, then
 * matches the fan outlets against three speed patterns. transformFanLightMdnsParams2WSParams
 * builds the switches list back, so fan speeds 1 to 3 survive a round trip through both functions.
 */
package com.galrenex.ewelinklan.device.transform

import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager

/**
 * 将桥接参数转换为Mdns参数
 * @param params WebSocket协议参数
 * @return LAN协议参数
 */
fun transformFanLight2MdnsParams(params: Map<String, Any?>, device: DeviceEntity): Map<String, Any> {
    val deviceStatus = DeviceStatusManager.getDeviceStatus(device.deviceId)
    // Stored switches come from lanStatus first, then status, then an empty list, which makes any
    // requested light state count as a change.
    val oldSwitches = (deviceStatus?.lanStatus?.get("switches") as? List<*>) ?: (deviceStatus?.status?.get("switches") as? List<*>) ?: emptyList<Any>()

    val newSwitches = params["switches"] as? List<*> ?: emptyList<Any>()
    val switchStates = mutableListOf<String>()
    val fanMappedParams = mutableMapOf<String, Any>()

    newSwitches.forEach { item ->
        val switch = item as Map<*, *>
        // A missing or non-numeric outlet counts as 0, the light.
        val outlet = (switch["outlet"] as? Number)?.toInt() ?: 0
        val switchState = switch["switch"] as? String

        // The light is set only when outlet 0 differs from its stored state. An empty oldSwitches
        // counts as no stored state, and a non-map item throws at the cast above.
        if (outlet == 0 && switchState != null && switchState != (oldSwitches.firstOrNull() as? Map<*, *>)?.get("switch")) {
            fanMappedParams["light"] = if (switchState == "on") "on" else "off"
        } else if (outlet != 0 && switchState != null) {
            // Fan states are kept in list order, not sorted by outlet, so the pattern match below
            // assumes items arrive as outlets 1, 2, 3.
            switchStates.add(switchState)
        }
    }

    // Patterns for outlets 1 to 3, with speedOff being the speed 1 pattern; for example on, on,
    // off gives fan on at speed 2.
    val speedOff = listOf("on", "off", "off")
    val speedMedium = listOf("on", "on", "off")
    val speedHigh = listOf("on", "off", "on")

    when {
        switchStates == speedOff -> {
            fanMappedParams["fan"] = "on"
            fanMappedParams["speed"] = 1
        }
        switchStates == speedMedium -> {
            fanMappedParams["fan"] = "on"
            fanMappedParams["speed"] = 2
        }
        switchStates == speedHigh -> {
            fanMappedParams["fan"] = "on"
            fanMappedParams["speed"] = 3
        }
        // Other patterns set only fan, from the first fan outlet: on, on, on gives fan on with no
        // speed, and with no fan items nothing is added.
        switchStates.firstOrNull() == "on" -> fanMappedParams["fan"] = "on"
        switchStates.firstOrNull() == "off" -> fanMappedParams["fan"] = "off"
    }

    return fanMappedParams
}

/**
 * 将Mdns参数转换为桥接参数
 * @param params LAN协议参数
 * @return WebSocket协议
 */
fun transformFanLightMdnsParams2WSParams(params: Map<String, Any>): Map<String, Any> {
    val mappedSwitches = mutableListOf<Map<String, Any>>()
    val fanLightMappedParams = mutableMapOf<String, Any>()

    params["light"]?.let { light ->
        mappedSwitches.add(mapOf("outlet" to 0, "switch" to light.toString()))
    }

    // fan off turns all three outlets off whatever speed says.
    if (params["fan"]?.toString() == "off") {
        repeat(3) { outlet ->
            mappedSwitches.add(mapOf("outlet" to (outlet + 1), "switch" to "off"))
        }
    } else if (params["fan"]?.toString() == "on" && params["speed"] != null) {
        // Gson's 2.0 becomes 2, while a non-numeric speed such as the string "2" falls back to 1.
        val speed = (params["speed"] as? Number)?.toInt() ?: 1
        when (speed) {
            1 -> {
                mappedSwitches.add(mapOf("outlet" to 1, "switch" to "on"))
                mappedSwitches.add(mapOf("outlet" to 2, "switch" to "off"))
                mappedSwitches.add(mapOf("outlet" to 3, "switch" to "off"))
            }
            2 -> {
                mappedSwitches.add(mapOf("outlet" to 1, "switch" to "on"))
                mappedSwitches.add(mapOf("outlet" to 2, "switch" to "on"))
                mappedSwitches.add(mapOf("outlet" to 3, "switch" to "off"))
            }
            // Speed 3 turns on outlets 1 and 3, the on, off, on pattern that
            // transformFanLight2MdnsParams reads as speed 3.
            3 -> {
                mappedSwitches.add(mapOf("outlet" to 1, "switch" to "on"))
                mappedSwitches.add(mapOf("outlet" to 2, "switch" to "off"))
                mappedSwitches.add(mapOf("outlet" to 3, "switch" to "on"))
            }
            else -> {
                // Speeds outside 1 to 3 get the speed 1 pattern.
                mappedSwitches.add(mapOf("outlet" to 1, "switch" to "on"))
                mappedSwitches.add(mapOf("outlet" to 2, "switch" to "off"))
                mappedSwitches.add(mapOf("outlet" to 3, "switch" to "off"))
            }
        }
    } else if (params["fan"]?.toString() == "on") {
        // fan on without speed turns all three outlets on, which the reverse function reads as fan
        // on with no speed.
        repeat(3) { outlet ->
            mappedSwitches.add(mapOf("outlet" to (outlet + 1), "switch" to "on"))
        }
    }

    params["startup_light"]?.let { fanLightMappedParams["startup_light"] = it }
    params["startup_fan"]?.let { fanLightMappedParams["startup_fan"] = it }
    // switches is always set, as an empty list when neither light nor fan is present.
    fanLightMappedParams["switches"] = mappedSwitches

    Log.d("TAG", "transformFanLightMdnsParams2WSParams: $fanLightMappedParams")
    return fanLightMappedParams
}
