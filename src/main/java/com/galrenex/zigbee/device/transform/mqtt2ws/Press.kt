/*
 * Turns MQTT press reports into WebSocket parameters, either as a nested localKeyPass map or as
 * flat key and trigTime entries. It also holds a lookup table whose only entry, keyed 7054, routes
 * to the localKeyPass form with outlet 0.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

/**
 * Shared signature for table entries: topic, output map, the update and the sub-device. Entries
 * write into the map instead of returning a value.
 */
typealias transMqtt2WsParams = (String, MutableMap<String, Any>, UpdateStatus, SubDevice) -> Unit

/**
 * 转换逻辑MQTT 转 WebSocket
 */
val pressDistributeRepeatedCapabilityMap = mapOf<Int, transMqtt2WsParams>(
    7054 to { _, webSocketParams, updateStatus, subDevice ->
        transformPressMqtt2LocalKeyPassWebSocket(0, webSocketParams, updateStatus, subDevice)
    }
)

/**
 * press 转换为 localKeyPass 参数
 */
fun transformPressMqtt2LocalKeyPassWebSocket(
    outlet: Int,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    // A missing or non-string press, or a press name not listed below, returns without writing
    // anything, so websocketParams keeps whatever it already held.
    val press = updateStatus.message["press"] as? String ?: return
    
    val key = when (press) {
        "singlePress" -> 0  // 单击
        "doublePress" -> 1  // 双击
        "longPress" -> 2    // 长按
        "switchOn" -> 3
        "switchOff" -> 4
        else -> return
    }
    
    // For example, a doublePress on outlet 0 yields localKeyPass = {outlet 0, key 1, LOCAL_SEQ
    // sequence}.
    websocketParams["localKeyPass"] = mapOf(
        "outlet" to outlet,
        "key" to key,
        "LOCAL_SEQ" to updateStatus.config.sequence
    )
}

/**
 * Press 转换 (MQTT -> WebSocket)
 */
fun transformPressMqtt2WebSocket(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    subDevice: SubDevice
) {
    val press = updateStatus.message["press"]!!
    
    // Any press name other than the three listed maps to 2, the same key as longPress.
    websocketParams["key"] = when(press) {
        "singlePress" -> 0
        "doublePress" -> 1
        "longPress" -> 2
        else -> 2
    }
    
    websocketParams["trigTime"] = updateStatus.config.sequence
}
