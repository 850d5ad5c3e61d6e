/*
 * Turns switch-mode reports in an UpdateStatus message into WebSocket parameters. Mode names
 * become numeric codes, and the switchReverse flag becomes "on"/"off". The single-switch variant
 * returns a new map. The per-outlet variants read the device's stored list from
 * DeviceStatusManager and replace or merge the entry for the outlet named in the topic. They then
 * hand the list, with the caller's params map, to ConfigurationValidator. The dimmable-light and
 * generic variants write straight into the params map and use their own code tables.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ConfigurationValidator
import com.galrenex.zigbee.device.ZigbeeDeviceManager

/**
 * Codes used by the returning and per-outlet variants; a mode name not in this map makes their
 * `!!` lookups throw NullPointerException.
 */
val SwitchModeMap = mapOf(
    "PULSE" to 3, "EDGE" to 2, "FOLLOW" to 1
)

fun transformSwitchModeMqtt2WebSocket(updateStatus: UpdateStatus): Map<String, Any> {
    val message = updateStatus.message
    val switchMode = message["switchMode"]
    val switchReverse = message["switchReverse"]

    // swCtrlReverse is "on" only when switchReverse is the Boolean true; a missing flag or a
    // string "true" gives "off".
    return mapOf(
        // 开关方式 1=跟随|2=边沿|3=脉冲
        "swMode" to SwitchModeMap[switchMode]!!,
        "swCtrlReverse" to (if (switchReverse == true) "on" else "off")
    )
}

fun transformToggleSwitchModeMqtt2WebSocket(size: Int, webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val message = updateStatus.message
    val switchMode = message["switchMode"]

    // The `!!` throws if no Zigbee device matches the MAC; the device is needed because stored
    // status is keyed by its deviceid.
    val subDevice: SubDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)!!
    val swModes = DeviceStatusManager.getStatusProperty(subDevice.deviceid, "swModes") as? List<Map<String, Any>> ?: emptyList()
    // The topic carries a one-based outlet number, stored zero-based: ".../switch-mode/2" gives 1,
    // and a missing or non-numeric suffix gives 0.
    val outlet = (updateStatus.topic.substringAfter("/switch-mode/").toIntOrNull() ?: 1) - 1

    val switchReverse = message["switchReverse"]
    // swCtrlReverse is added only when the message carries switchReverse, so an absent flag leaves
    // the key out of the entry.
    val newItem =
        mapOf("outlet" to outlet, "swMode" to SwitchModeMap[switchMode]!!).let { if (switchReverse != null) it + ("swCtrlReverse" to (if (switchReverse == true) "on" else "off")) else it }

    // Copies the stored list so replacing or appending does not change the list read from status.
    val list = ArrayList(swModes)
    val index = list.indexOfFirst { it["outlet"] == outlet }
    if (index != -1) {
        // Replaces the whole entry, so keys the old entry had but newItem lacks are dropped.
        list[index] = newItem
    } else {
        list.add(newItem)
    }
    ConfigurationValidator.validateAndUpdateConfiguration(list, size, subDevice.deviceid, "swModes", webSocketParams)
}

fun transformToggleRelaySeparateSwitchModeMqtt2WebSocket(
    size: Int,
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val message = updateStatus.message
    val switchMode = message["switchMode"]

    val subDevice: SubDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)!!
    val swModes = DeviceStatusManager.getStatusProperty(subDevice.deviceid, "switchModes") as? List<Map<String, Any>> ?: emptyList()
    val outlet = (updateStatus.topic.substringAfter("/switch-mode/").toIntOrNull() ?: 1) - 1

    val switchReverse = message["switchReverse"]
    val newItem =
        mapOf("outlet" to outlet, "swMode" to SwitchModeMap[switchMode]!!).let { if (switchReverse != null) it + ("swCtrlReverse" to (if (switchReverse == true) "on" else "off")) else it }

    val list = ArrayList(swModes)
    val index = list.indexOfFirst { it["outlet"] == outlet }
    if (index != -1) {
        // Merges into the existing entry instead of replacing it, so other keys such as enable are
        // kept and newItem's values win on a clash.
        list[index] = list[index] + newItem
    } else {
        list.add(newItem)
    }
    // This overload also passes the field names "enable" and "swMode" along with the list.
    ConfigurationValidator.validateAndUpdateConfiguration(list, size, listOf<String>("enable", "swMode"), subDevice.deviceid, "switchModes", webSocketParams)
}

fun transformDimmableLightSwitchModeMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val message = updateStatus.message
    val switchMode = message["switchMode"]

    switchMode?.let {
        // The dimmable light has its own table, where EDGE is 0; unknown names also give 0.
        webSocketParams["swMode"] = when (it) {
            "EDGE" -> 0
            "PULSE" -> 1
            "DUAL_PULSE" -> 2
            "TRIPLE_PULSE" -> 3
            else -> 0
        }
    }
    (message["switchReverse"] as? Boolean)?.let {
        // Set only when switchReverse is an actual Boolean; any other type leaves the key as it
        // was.
        webSocketParams["swCtrlReverse"] = if (it) "on" else "off"
    }
}

fun transformGenericSwitchModeMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    shouldHandleSingleSwitchMode: Boolean = false,
    shouldHandleSwitchReverse: Boolean = false
) {
    val message = updateStatus.message
    val switchMode = message["switchMode"]
    switchMode?.let {
        // EDGE and PULSE match SwitchModeMap here, but any other name, FOLLOW included, falls back
        // to 2.
        webSocketParams["swMode"] = when (it) {
            "EDGE" -> 2
            "PULSE" -> 3
            else -> 2
        }
    }

    if (shouldHandleSingleSwitchMode) {
        message["singleSwitchMode"]?.let {
            // Stored as true only when the message value is exactly the Boolean true.
            webSocketParams["singleSwitchMode"] = it == true
        }
    }

    if (shouldHandleSwitchReverse) {
        message["switchReverse"]?.let {
            // Reverse is encoded here as 1/0 under switchReverse, not as "on"/"off" under
            // swCtrlReverse.
            webSocketParams["switchReverse"] = if (it == true) 1 else 0
        }
    }
}
