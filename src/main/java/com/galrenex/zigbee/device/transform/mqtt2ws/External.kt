/*
 * Turns an external switch's MQTT press state into websocket fields, mapping press, doublePress
 * and longPress to keys 0, 1 and 2. The multi-key form always writes localKeyPass with fallbacks,
 * while the single-channel form logs and writes nothing for a non-string or unmapped state.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.log.Logger
import com.galrenex.zigbee.UpdateStatus

// 外部开关 key 映射
private val ExternalStateMap = mapOf(
    "press" to 0,
    "doublePress" to 1,
    "longPress" to 2
)

// 多键，localKeyPass
fun transExternalMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val mqttParams = updateStatus.message
    val topic = updateStatus.topic
    val externalState = mqttParams["externalState"] as? String
    // A topic ending "/toggle-external/3" gives outlet 3, sent as 2; a non-numeric suffix falls
    // back to 1, sent as 0.
    var outlet = topic.substringAfterLast("/toggle-external/").toIntOrNull() ?: 1
    // Missing or unknown states default to key 0, the same as press.
    val key = ExternalStateMap[externalState] ?: 0

    val values: Map<String, Any> = mapOf("outlet" to outlet - 1, "key" to key, "triggerTime" to System.currentTimeMillis())
    webSocketParams["localKeyPass"] = values
}

// 单路 key 指令
fun transSingleChannelExternalMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val mqttParams = updateStatus.message
    val externalState = mqttParams["externalState"]

    if (externalState !is String) {
        Logger.e("transSingleChannelExternalMqtt2WebSocket", "externalState 非合法类型：externalState=$externalState")
        return
    }

    val value = ExternalStateMap[externalState]
    if (value == null) {
        Logger.e("transSingleChannelExternalMqtt2WebSocket", "找不到映射的 key：externalState=$externalState")
        return
    }

    val result: Map<String, Any> = mapOf("key" to value)
    webSocketParams.putAll(result)
}
