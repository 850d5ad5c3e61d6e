/*
 * Converts relay separation reports into per-outlet enable lists. One path writes the list
 * straight into the WebSocket parameters. The other looks the device up by MAC, merges the
 * reported entries with the stored switchModes from DeviceStatusManager, and hands the result and
 * the output map to ConfigurationValidator. Reported outlets with no stored match are created with
 * only outlet and enable.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ConfigurationValidator
import com.galrenex.zigbee.device.ZigbeeDeviceManager

/**
 * 转换逻辑MQTT 转 WebSocket
 */
fun transRelaySeparateMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // Starts as an empty list, so a message with neither key still writes relaySeparations as [].
    var relaySeparate: Any = listOf<Map<String, Any>>()
    
    if(updateStatus.message.containsKey("relaySeparate")) {
        // A single boolean relaySeparate becomes one entry for outlet 0, e.g. true → [{outlet 0,
        // enable 1}].
        val relaySeparateValue = (updateStatus.message["relaySeparate"] as Boolean)
        relaySeparate = listOf(mapOf(
            "outlet" to 0,
            "enable" to if (relaySeparateValue) 1 else 0
        ))
    } else if (updateStatus.message.containsKey("relaySeparations")) {
        val relaySeparations = updateStatus.message["relaySeparations"]!! as List<Map<String, Any>>
        relaySeparate = relaySeparations.map {
            // Here enable counts as on unless it is exactly false, so an entry with no enable
            // field gives 1.
            mapOf(
                "outlet" to it["outlet"],
                "enable" to if (it["enable"] != false) 1 else 0
            )
        }
    }

    webSocketParams["relaySeparations"] = relaySeparate
}

/**
 * 将 relaySeparations 合并到现有 switchModes 配置中，再交给 ConfigurationValidator 校验并更新
 */
fun transRelaySeparateToggleStartUpMqtt2WebSocket(
    size: Int,
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val servicesList = updateStatus.message["relaySeparations"] as? List<Map<String, Any>> ?: return
    val deviceMac = updateStatus.deviceMac
    val targetDeviceId = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)!!.deviceid
    
    val currentConfigValue = DeviceStatusManager.getStatusProperty(targetDeviceId, "switchModes")
    
    // 将其转换为可得到的state服务类型
    val existingConfigs = (currentConfigValue as? List<Map<String, Any>>) ?: emptyList()
    
    val normalizedList = servicesList.map { serviceItem ->
        val originalOutlet = (serviceItem["outlet"] as? Number)?.toInt() ?: 0
        // Unlike the path above, only an exact true enables here; a missing enable gives 0.
        val enable = serviceItem["enable"] == true
        val existingConfig = existingConfigs.find {
            ((it["outlet"] as? Number)?.toInt()) == originalOutlet
        }
        
        // A matched stored entry keeps its other fields, such as swMode, and only enable is
        // replaced. Unmatched outlets get a fresh two-field map.
        if (existingConfig != null) {
            // 更新已存在的条目
            existingConfig.toMutableMap().apply {
                put("enable", if (enable) 1 else 0)
            }
        } else {
            // 创建新条目
            mapOf(
                "outlet" to originalOutlet,
                "enable" to if (enable) 1 else 0
            )
        }
    }
    
    // This function never writes webSocketParams itself; it passes the map to the validator along
    // with size, the required keys and the switchModes property name.
    ConfigurationValidator.validateAndUpdateConfiguration(
        normalizedList,
        size,
        listOf("swMode", "enable"),
        targetDeviceId,
        "switchModes",
        webSocketParams
    )
    
}
