/*
 * Converts switch-mode settings that arrive as WebSocket parameter maps into MqttControlMessage
 * objects on a device's switch-mode topic. Most functions read a numeric swMode and turn it into a
 * mode name, either by a reverse lookup in SwitchModeMap or by a fixed table. Some also add a
 * boolean reverse flag, which is true when swCtrlReverse equals "on". Each function stands alone
 * and keeps no state. The relay-separation function does not build a message: it splits a
 * switchModes list into per-channel maps and appends them, plus one aggregated relaySeparations
 * map, to a list the caller owns.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage
import com.galrenex.zigbee.device.transform.mqtt2ws.SwitchModeMap

/**
 * WebSocket 的开关控制 转 Mqtt
 * */
fun transformSwitchModeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage {

    // The cast throws if swMode is missing or not a number; unlike the WithoutReverse variant
    // there is no default here.
    val swMode = websocketParams["swMode"] as Number
    val swCtrlReverse = websocketParams["swCtrlReverse"]

    // Reverse lookup that takes the first SwitchModeMap key whose value equals swMode as an Int,
    // or "FOLLOW" when nothing matches. toInt truncates, so 1.9 looks up the same entry as 1.
    val switchMode = SwitchModeMap.entries.firstOrNull { it.value == swMode.toInt() }?.key ?: "FOLLOW"
    // Any value other than the string "on", including a missing key, gives false, so switchReverse
    // is always sent.
    val switchReverse = swCtrlReverse == "on"

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/switch-mode",
        params = mapOf(
            "switchMode" to switchMode,
            "switchReverse" to switchReverse,
        )
    )
}

/**
 * WebSocket 的开关控制 转 Mqtt , 无switchReverse
 * */
fun transformSwitchModeWebSocket2MqttWithoutReverse(
    deviceMac: String,
    websocketParams: Map<String, Any>,
    defaultSwitchMode: String = "EDGE"
): MqttControlMessage {

    val swMode = websocketParams["swMode"]
    // A missing or non-numeric swMode, or one with no match in SwitchModeMap, yields
    // defaultSwitchMode instead of throwing.
    val switchMode = (swMode as? Number)?.let {
        SwitchModeMap.entries.firstOrNull { entry -> entry.value == it.toInt() }?.key
    } ?: defaultSwitchMode

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/switch-mode",
        params = mapOf("switchMode" to switchMode)
    )
}

/**
 * 转换电机交换模式消息 WebSocket 到 Mqtt
 * @param deviceMac 设备的 MAC 地址
 * @param websocketParams 从 WebSocket 获取的参数
 * @return 转换后的 MqttControlMessage
 */
fun transformMotorSwitchModeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage {
    // The cast throws when swMode is missing or not numeric.
    val swMode = (websocketParams["swMode"] as Number).toInt()
    // A singleSwitchMode that is not a Boolean becomes null and is left out below.
    val singleSwitchMode = websocketParams["singleSwitchMode"] as? Boolean

    // 根据 swMode 设置 switchMode
    val switchMode = if (swMode == 2) "EDGE" else "PULSE"

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/switch-mode",
        params = buildMap {
            put("switchMode", switchMode)
            // 当 swMode 为 3 时添加 singleSwitchMode
            if (swMode == 3 && singleSwitchMode != null) {
                put("singleSwitchMode", singleSwitchMode)
            }
        }
    )
}

fun transformToggleSwitchModeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage {

    val swMode = websocketParams["swMode"] as Number
    // outlet is zero-based and the topic channel is one-based, so outlet 0 publishes to
    // .../switch-mode/1.
    val channel = (websocketParams["outlet"] as Number).toInt() + 1

    val switchMode = SwitchModeMap.entries.firstOrNull { it.value == swMode.toInt() }?.key ?: "FOLLOW"

    val params = mutableMapOf<String, Any>("switchMode" to switchMode)

    // switchReverse is sent only when the key is present; any present value other than "on" sends
    // false.
    if (websocketParams.containsKey("swCtrlReverse")) {
        params.put("switchReverse", websocketParams["swCtrlReverse"] == "on")
    }

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/switch-mode/$channel",
        params = params
    )
}

/**
 * Returns nothing and mutates websocketParamsList. When switchModes is absent or not a list, it
 * returns without adding anything.
 */
fun checkTransformRelaySeparationsSwitchModeWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParamsList: MutableList<Map<String, Any?>>,
    websocketParams: Map<String, Any?>,
) {
    val switchModes = websocketParams["switchModes"] as? List<Map<String, Any>> ?: return
    val RelaySeparations = mutableListOf<Map<String, Any>>()
    
    switchModes.forEach { channelData ->
        val outlet = channelData["outlet"]
        val enable = channelData["enable"]
        // A channel without both outlet and enable is left out of relaySeparations, but it still
        // gets its own params map below.
        if (outlet != null && enable != null) {
            RelaySeparations.add(mapOf("outlet" to outlet, "enable" to enable))
        }

        // Copies every field except enable, so each channel adds exactly one map, in input order,
        // even when that map ends up empty.
        val params = mutableMapOf<String, Any>()
        channelData.forEach { (key, value) ->
            if (key != "enable") {
                params[key] = value
            }
        }

        websocketParamsList.add(
            params
        )
    }

    // The aggregate is appended after all per-channel maps. For example, [{outlet:0, enable:true,
    // swMode:1}] adds {outlet:0, swMode:1} and then {relaySeparations:[{outlet:0, enable:true}]}.
    if (RelaySeparations.isNotEmpty()) {
        websocketParamsList.add(
            mapOf("relaySeparations" to RelaySeparations)
        )
    }
}

fun transformDimmableLightSwitchModeWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage {

    val swCtrlReverse = websocketParams["swCtrlReverse"] as? String
    val swMode = (websocketParams["swMode"] as Number).toInt()

    // The else branch covers 3 and every other value, including negatives.
    val switchMode = when (swMode) {
        0 -> "EDGE"
        1 -> "PULSE"
        2 -> "DUAL_PULSE"
        else -> "TRIPLE_PULSE"
    }

    val params = mutableMapOf<String, Any>("switchMode" to switchMode)
    // A swCtrlReverse that is missing or not a String leaves switchReverse out of the params.
    if (swCtrlReverse != null) {
        params.put("switchReverse", swCtrlReverse == "on")
    }

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/update/switch-mode",
        params = params
    )
}
