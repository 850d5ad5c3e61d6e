/*
 * Turns WebSocket switch-style parameters into MQTT control messages, or splits one incoming
 * parameter map into several smaller maps. The transform functions each build a single message
 * with one payload key: powerState for whole-device power, toggleState for one channel, or
 * motorControl for curtains. The check functions return nothing. They append maps to a list the
 * caller passes in, so the order of that list is the order in which maps are added. They add
 * nothing when the input has only one key.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.device.restoreToggleCapabilityName

fun transformPowerWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // An outlet key selects the per-channel toggle topic. Without it, the power topic for the
    // whole device is used.
    if (websocketParams.containsKey("outlet")) {
        val device = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)
        val capabilities = device!!.rawMessage.capabilities
        // The WebSocket outlet index starts at zero and the endpoint name starts at one, so outlet
        // 0 is looked up as "1" among the device's capabilities.
        val endpointCapability = restoreToggleCapabilityName(
            capabilities,
            (websocketParams["outlet"].toString().toInt() + 1).toString()
        )

        // WebSocket格式: {"outlet": 0, "switch": "on"} / {"outlet": 0, "switch": "off"}
        // MQTT格式: {"toggleState": "on"} / {"toggleState": "off"}
        return MqttControlMessage(
            "zigbee/device/$deviceMac/update/toggle/$endpointCapability",
            mapOf("toggleState" to websocketParams["switch"]!!)
        )
    } else {
        // 转换Boolean类型powerState为String类型，其他类型直接透传
        return when (websocketParams["switch"]) {
            is Boolean -> MqttControlMessage(
                "zigbee/device/$deviceMac/update/power",
                mapOf("powerState" to if (websocketParams["switch"] == true) "on" else "off")
            )

            else -> MqttControlMessage(
                "zigbee/device/$deviceMac/update/power",
                mapOf("powerState" to websocketParams["switch"]!!)
            )
        }
    }
}

/**
 * 单路转换
 */
fun transformSinglePowerWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // WebSocket格式: {"switch": "on"} / {"switch": "off"} / {"switch": true} / {"switch": false}
    // MQTT格式: {"powerState": "on"} / {"powerState": "off"}
    return MqttControlMessage(
        "zigbee/device/${subDevice.mac}/update/power",
        mapOf("powerState" to websocketParams["switch"]!!)
    )
}

/**
 * 多路转换
 */
fun transformMultiPowerWebSocket2Mqtt(
    size: Int,
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // Both are filled in inside the firstNotNullOf lambda below, so they are mutable and start as
    // null.
    var toggleIndex: Int? = null
    var toggleState: String? = null
    // Only keys that begin with "switch_0" count as channel switches, for example switch_00 or
    // switch_01.
    val switchCpabilities = websocketParams.filter {
        it.key.startsWith("switch_0")
    }
    // When there is one key per channel, a single power message replaces the separate toggles. For
    // example, size 3 with switch_00=true, switch_01=true and switch_02=false gives powerState
    // off.
    if (switchCpabilities.size == size) {
        // 所有子开关都在参数中时转换为powerState, 全部为true才是on
        val isPowerState = switchCpabilities.all {
            // Values are compared with Boolean true, so a string such as "on" counts as off.
            it.value == true
        }
        return MqttControlMessage(
            "zigbee/device/${subDevice.mac}/update/power",
            mapOf("powerState" to if (isPowerState) "on" else "off")
        )
    } else {
        // 只取第一个开关参数; 无开关参数时抛出NoSuchElementException
        websocketParams.firstNotNullOf {
            // The lambda returns null for non-switch keys, so firstNotNullOf stops at the first
            // switch key and only its index and state are used.
            if (it.key.contains("switch_0")) {
                // The channel is the number after the last "switch_0", and the topic adds one to
                // it, so switch_02 becomes toggle/3.
                toggleIndex = it.key.substringAfterLast("switch_0").toIntOrNull()
                toggleState = if (it.value == true) "on" else "off"
                Unit
            } else null
        }
        // toggleState is set once a switch key has been found above.
        return MqttControlMessage(
            "zigbee/device/${subDevice.mac}/update/toggle/${toggleIndex?.let { it + 1 }}",
            mapOf("toggleState" to toggleState!!)
        )
    }
}

/**
 * 检查转换3路灯的开关
 */
fun checkTransformLightPowerWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    // This applies only when switch is "on" and at least one other key is present. If the stored
    // switch status is not already on, a switch-on map is queued ahead of the attribute maps.
    if (websocketParams["switch"] == "on" && websocketParams.keys.size > 1) {
        if (DeviceStatusManager.getStatusProperty(subDevice.deviceid, "switch") != "on") {
            websocketParamsList.add(mapOf("switch" to "on"))
        }
        // A group is forwarded as one map only when all of its keys are present, so hue without
        // saturation is dropped. Groups are appended in this fixed order whatever the input order
        // is, and keys outside these groups are not forwarded.
        val groups = listOf(listOf("hue", "saturation"), listOf("rgbBrightness"), listOf("colorTemp"), listOf("cctBrightness"), listOf("brightness"))
        groups.forEach { group ->
            if (websocketParams.keys.containsAll(group)) {
                websocketParamsList.add(group.associateWith { websocketParams[it]!! })
            }
        }
    }
}

/**
 * 检查转换L类型3路灯的开关
 */
fun checkTransformLTypeLightPowerWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    // The precondition is the same as for the three-way light, but every key except switch goes
    // into one map.
    if (websocketParams["switch"] == "on" && websocketParams.keys.size > 1) {
        if (DeviceStatusManager.getStatusProperty(subDevice.deviceid, "switch") != "on") {
            websocketParamsList.add(mapOf("switch" to "on"))
        }
        websocketParamsList.add(websocketParams.filterKeys { it != "switch" })
    }
}

/**
 * 窗帘转换
 */
fun transformMotorPowerWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // switch must be a String. on, off and pause map to open, close and stop, and any other value
    // sends an empty motorControl.
    val motorPower = when (websocketParams["switch"] as String) {
        "on" -> "open"
        "off" -> "close"
        "pause" -> "stop"
        else -> ""
    }
    return MqttControlMessage(
        "zigbee/device/${subDevice.mac}/update/motor-control",
        mapOf("motorControl" to motorPower)
    )
}

/**
 * 检查转换多路设备主开关+子开关
 */
fun checkTransformMultiPowerWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    Log.d(
        "ZigbeeManager",
        "checkTransformMultiPowerWebSocket2Mqtt > websocketParams: $websocketParams"
    )
    // Each key that begins with "switch" becomes its own map, in input order. All other keys are
    // gathered into one map that is appended last, even when it is empty: {switch_00:on,
    // switch_01:off} gives [{switch_00}, {switch_01}, {}].
    if (websocketParams.keys.size > 1) {
        val otherParams = mutableMapOf<String, Any?>()
        websocketParams.forEach { (key, value) ->
            if (key.startsWith("switch")) {
                websocketParamsList.add(mapOf(key to value))
            } else {
                otherParams[key] = value
            }
        }
        websocketParamsList.add(otherParams)
    }
    Log.d(
        "ZigbeeManager",
        "checkTransformMultiPowerWebSocket2Mqtt > websocketParamsList: $websocketParamsList"
    )
}

/**
 * 检查转换双色温灯的冷暖色+主灯
 */
fun checkTransformDimmableLightPowerWebSocket2Mqtt(
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>
) {
    // Each key becomes its own single-entry map, in the map's iteration order.
    if (websocketParams.keys.size > 1) {
        websocketParams.forEach { (key, value) ->
            websocketParamsList.add(mapOf(key to value))
        }
    }
}
