/*
 * Writes adaptive recovery state from an MQTT update into a WebSocket params map, mutating it in
 * place. Keys absent from the message leave the map unchanged.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 自适应回温状态转换，并将 heatPercentageHour 乘以 threshold 作为 heating 上报
 */
fun transformAdaptiveRecoveryStatusGen2Mqtt2WebSocket(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus, threshold: Int) {
    if (updateStatus.message.containsKey("adaptiveRecoveryStatus")) {
        transformAdaptiveRecoveryStatusMqtt2WebSocket(websocketParams, updateStatus)
    }

    // A non-numeric value is skipped. toInt truncates before scaling, so 2.7 with threshold 10
    // reports heating 20.
    if (updateStatus.message.containsKey("heatPercentageHour")) {
        (updateStatus.message["heatPercentageHour"] as? Number)?.let {
            val key = "heating"
            val heatTemp = it.toInt() * threshold
            val params = mapOf(key to heatTemp, "ASYNC" to 2)
            websocketParams.putAll(params)
        }
    }
}

/**
 * 作为从update中接收到的状态，单独其中一个
 */
fun transformAdaptiveRecoveryStatusMqtt2WebSocket(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    // Just INACTIVE and HEATING are mapped, to "0" and "1", each also setting ASYNC to 2. Any
    // other value writes nothing.
    when (updateStatus.message["adaptiveRecoveryStatus"]) {
        "INACTIVE" -> {
                websocketParams.putAll(mapOf("workState" to "0", "ASYNC" to 2))
        }
        "HEATING" -> {
                websocketParams.putAll(mapOf("workState" to "1", "ASYNC" to 2))
        }
    }
}

fun transformThirdPartyAdaptiveRecoveryStatusMqtt2WebSocket(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    // Unlike the function above, this also maps COOLING and FAN_ONLY, and it sets no ASYNC flag.
    when (updateStatus.message["adaptiveRecoveryStatus"]) {
        "INACTIVE" -> websocketParams["workState"] = "0" //空闲
        "HEATING" -> websocketParams["workState"] = "1" //加热
        "COOLING" -> websocketParams["workState"] = "2" //制冷
        "FAN_ONLY" -> websocketParams["workState"] = "3" //开机（纯风扇）
     }
}
