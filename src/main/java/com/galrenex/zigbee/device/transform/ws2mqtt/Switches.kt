/*
 * Turns a WebSocket "switches" array of outlet/switch maps into either a list of per-outlet
 * changes or one whole-device power message. checkTransformChannelWebSocket2Mqtt reads the stored
 * switch states from DeviceStatusManager. For MultiSwitchFunction protocols it trims the input to
 * the protocol's switch count, then uses getDiffSwitches to keep only the outlets whose state
 * changed. For devices with a power capability, a full set of channels that are all on or all off
 * yields null there. transformSwitchesWebSocket2Mqtt covers that uniform case with one power
 * message.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Matches entries to the old states by outlet. Entries without a numeric outlet are dropped. With
 * new [{0,on},{1,off}] and old [{0,on},{1,on}], only {outlet:1, switch:off} is returned.
 */
fun getDiffSwitches(
    switches: List<Map<String, Any>>,
    oldSwitchesStatus: List<Map<String, Any>>,
): List<Map<String, Any?>> {
    // 事先为 oldSwitchesStatus 中每个元素做索引，减少内部重复查找
    val oldSwitchesMap = oldSwitchesStatus.associateBy { (it["outlet"] as? Number)?.toInt() }

    return switches
        .filter { element ->
            val outlet = (element["outlet"] as? Number)?.toInt()
            val elementSwitch = element["switch"]
            val oldSwitch = oldSwitchesMap[outlet]?.get("switch")
            outlet != null && elementSwitch != oldSwitch
        }
        .map { element ->
            mapOf(
                "outlet" to ((element["outlet"] as? Number)?.toInt() ?: 0),
                "switch" to element["switch"]
            )
        }
}

/**
 * 升级频道状态消息 WebSocket 到 Mqtt
 */
@Suppress("UNCHECKED_CAST")
fun checkTransformChannelWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any?>
): List<Map<String, Any>>? {
    val switches = websocketParams["switches"] as? List<Map<String,Any>> ?: return null

    val propertyValue = DeviceStatusManager.getStatusProperty(subDevice.deviceid, "switches")
    // When no stored status exists, the list is empty, so every outlet with a non-null switch
    // counts as changed.
    val oldSwitchesStatus = propertyValue as? List<Map<String, Any>> ?: emptyList() //todo 设备没有初始化属性时会出现

    val protocol = UIIDCommonConfig.createProtocol(subDevice.uiid)

    var newSwitches = switches

    if(protocol is MultiSwitchFunction) {
        // take keeps the first getSwitchCount entries and ignores any extras.
        newSwitches = newSwitches.take(protocol.getSwitchCount())
    }

    // Both branches return, so only the first capability named power has any effect.
    subDevice.rawMessage.capabilities.forEach {
        if(it.capability == CapabilityMap.power.name){
            // 特殊处理电源属性时，只需要关注总开关状态
            if(protocol is MultiSwitchFunction && protocol.getSwitchCount() == newSwitches.size){
                val allOn = newSwitches.all { it["switch"] == "on" }
                val allOff = newSwitches.all { it["switch"] == "off" }
                if(!allOn && !allOff ){
                    return getDiffSwitches(newSwitches,oldSwitchesStatus) as List<Map<String, Any>>
                }
                return null
            }
            val newTransformData = getDiffSwitches(newSwitches,oldSwitchesStatus) as List<Map<String, Any>>
            // If nothing differs from the stored state, every entry of the original switches list
            // is returned, without trimming, so the command is still forwarded.
            return newTransformData.ifEmpty {
                switches.map { element ->
                    mapOf(
                        "outlet" to ((element["outlet"] as? Number)?.toInt() ?: 0),
                        "switch" to element["switch"]
                    )
                } as List<Map<String, Any>>
            }
        }
    }

    return getDiffSwitches(newSwitches,oldSwitchesStatus) as List<Map<String, Any>>
}

// power
fun transformSwitchesWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage? {
    val switches = (websocketParams["switches"] as? List<Map<String,Any>>) ?: return null

    val protocol = UIIDCommonConfig.createProtocol(subDevice.uiid)

    val newSwitchesList = if(protocol is MultiSwitchFunction) {
        switches.take(protocol.getSwitchCount())
    } else {
        switches
    }

    // For a two-switch device, [on,on] gives powerState on and [on,off] gives null. Inputs shorter
    // than the switch count also give null.
    if (protocol is MultiSwitchFunction && protocol.getSwitchCount() == newSwitchesList.size) {
        val allOn = newSwitchesList.all { it["switch"] == "on" }
        val allOff = newSwitchesList.all { it["switch"] == "off" }
        if (!allOn && !allOff) {
            return null
        }

        return MqttControlMessage(
            topic = "zigbee/device/${subDevice.mac}/update/power",
            params = mapOf("powerState" to if (allOn) "on" else "off")
        )
    }

    // Protocols that are not MultiSwitchFunction never produce a power message here.
    return null
}
