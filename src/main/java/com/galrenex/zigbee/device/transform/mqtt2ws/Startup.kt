/*
 * Converts power-on (startup) reports into WebSocket configuration, taking the outlet number from
 * the /toggle-startup/ topic suffix. The variants either return a fresh map, write a flat
 * startup_0N key, merge into the stored configure list and pass it to ConfigurationValidator, or
 * build a fixed outlet-0 list. Topic suffixes count from 1 while outlets count from 0, so suffix 2
 * addresses outlet 1. The merging variants first read the device's current configure status from
 * DeviceStatusManager, so other outlets and fields carry over.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ConfigurationValidator
import com.galrenex.zigbee.device.ZigbeeDeviceManager

/**
 * 数据转换 MQTT 转换 WebSocket
 */
@Suppress("UNCHECKED_CAST")
fun transformStartUpMqtt2WebSocket(updateStatus: UpdateStatus, subDevice: SubDevice?): Map<String, Any> {
    
    val topic = updateStatus.topic
    val message = updateStatus.message
    // Only topics containing /toggle-startup/ yield an outlet number. A non-numeric suffix also
    // falls through to the plain startup branch.
    val outletNum = if (topic.contains("/toggle-startup/")) {
        topic.substringAfterLast("/toggle-startup/").toIntOrNull()
    } else null

    return if (outletNum != null) {
        // Without a sub-device there is no stored status to merge into, so an empty map is
        // returned.
        if (subDevice == null) return emptyMap()
        val currentVal = DeviceStatusManager.getStatusProperty(subDevice.deviceid, "configure")
        // With no stored list, it defaults to a single outlet-0 entry set to off, which the update
        // then edits or extends.
        val currentList = (currentVal as? List<Map<String, Any>>) ?: listOf(mapOf("outlet" to 0, "startup" to "off"))
        val startupVal = message["startup"] as String
        val targetOutlet = outletNum - 1
        val mutable = currentList.toMutableList()
        // An entry without a numeric outlet counts as outlet 0. E.g. topic …/toggle-startup/2 with
        // startup on updates outlet 1, or appends {outlet 1, startup on} if no entry has outlet 1.
        val idx = mutable.indexOfFirst { ((it["outlet"] as? Number)?.toInt() ?: 0) == targetOutlet }
        if (idx != -1) {
            val newItem = mutable[idx].toMutableMap().apply { put("startup", startupVal) }
            mutable[idx] = newItem
        } else {
            mutable.add(mapOf("outlet" to targetOutlet, "startup" to startupVal))
        }
        mapOf("configure" to mutable)
    } else {
        // Topics without an outlet suffix return just the raw startup value.
        val startup = message["startup"]!!
        mapOf("startup" to startup)
    }
}


/**
 * 上电状态转换为 startup_0x 参数
 */
fun transformPowerStartUpMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val topic = updateStatus.topic
    val message = updateStatus.message
    // A topic without a numeric suffix returns without writing.
    val key = topic.substringAfterLast("/toggle-startup/").toIntOrNull() ?: return
    // The key is the outlet index with a 0 prefixed, so suffix 2 gives startup_01.
    val startupKey = "startup_0${key - 1}"
    val startupValue = message["startup"] as String
    websocketParams[startupKey] = startupValue
}

/**
 * 拍平配置 toggle-startup 专用转换（规范封装）
 *
 * 逻辑：读取现有 configure，更新指定 outlet 的 startup，并使用 validateAndUpdateConfiguration 校验
 *
 * @param websocketParams 输出的 WebSocket 参数映射
 * @param updateStatus 更新状态对象
 */
fun transformDelayToggleStartUpMqtt2WebSocket(
    size: Int,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // An unknown MAC or a topic without a numeric suffix ends the call before anything is read or
    // written.
    val targetDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac) ?: return
    val topic = updateStatus.topic
    val message = updateStatus.message
    val outletNum = topic.substringAfterLast("/toggle-startup/").toIntOrNull() ?: return
    
    // 从 DeviceStatusManager 读取现有 configure 数组
    val currentVal = DeviceStatusManager.getStatusProperty(targetDevice.deviceid, "configure")
    // Unlike transformStartUpMqtt2WebSocket, a missing stored list starts empty, so the new outlet
    // entry becomes the only one.
    val currentList = (currentVal as? List<Map<String, Any>>) ?: emptyList()
    
    // 构建新的 configure 数组：更新指定 outlet 的 startup
    val startupVal = message["startup"] as String
    val targetOutlet = outletNum - 1 // toggle-startup/{1..N} → outlet 0..N-1
    
    val mutable = currentList.toMutableList()
    val idx = mutable.indexOfFirst { ((it["outlet"] as? Number)?.toInt() ?: 0) == targetOutlet }
    if (idx != -1) {
        // 更新已存在的 outlet，保留其他字段
        val updatedItem = mutable[idx].toMutableMap().apply {
            put("startup", startupVal)
        }
        mutable[idx] = updatedItem
    } else {
        // 新 outlet，追加到数组末尾
        mutable.add(mapOf("outlet" to targetOutlet, "startup" to startupVal))
    }
    
    // Only startup is listed as the required key. Writing to websocketParams is left to the
    // validator, which receives it with size and the configure property name.
    ConfigurationValidator.validateAndUpdateConfiguration(
        mutable,
        size,
        listOf("startup"),
        targetDevice.deviceid,
        "configure",
        websocketParams
    )
}

/**
 * 7054
 */
fun transform7054StartUpMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val message = updateStatus.message
    // 固定为第一路，无需感知本地是否有配置
    val baseList = listOf<Map<String, Any>>(mapOf("outlet" to 0, "startup" to "off"))
    // toggle is renamed invert before storing; other values pass through unchanged.
    var startup = (message["startup"] as String)
    
    if (startup == "toggle") startup = "invert"
    
    // The list always starts with the outlet-0 entry, so the result is always one entry {outlet 0,
    // startup value}, whatever the device has stored.
    val mutable = baseList.toMutableList()
    val idx = mutable.indexOfFirst { ((it["outlet"] as? Number)?.toInt() ?: 0) == 0 }
    if (idx != -1) {
        val newItem = mutable[idx].toMutableMap().apply { put("startup", startup) }
        mutable[idx] = newItem
    } else {
        mutable.add(mapOf("outlet" to 0, "startup" to startup))
    }
    
    // Writes configure directly, with no validator call, replacing any configure already in the
    // map.
    websocketParams["configure"] = mutable
}
