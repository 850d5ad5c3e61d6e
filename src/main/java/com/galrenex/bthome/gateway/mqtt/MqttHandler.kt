/*
 * Parses each JSON payload into a map and routes it by topic to an MqttAdapter callback.
 * Discovering, bind-key-result and deleted topics get an MqttResponse, and all other topics get
 * null. Exact system topics are tested first and device topics are then matched by substring, so
 * the order of the branches decides which handler wins.
 */
package com.galrenex.bthome.gateway.mqtt

import com.galrenex.bthome.gateway.adapter.MqttAdapter
import com.galrenex.bthome.util.JsonExt
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.MqttResponse

class MqttHandler(
    private val adapter: MqttAdapter
) {
    /**
     * Availability is only logged, and handle returns null for it.
     */
    private suspend fun handleAvailability(callbackData: Map<String, Any?>) {
        // 暂不处理
        Logger.d("BTHomeGateway", "MqttHandler availability: $callbackData")
    }

    // 发起发现
    private suspend fun handleDiscovering(callbackData: Map<String, Any?>): MqttResponse {
        adapter.onDiscovering(callbackData)
        return MqttResponse(0, "ok", callbackData)
    }

    // 发现到的设备
    private suspend fun handleDiscovered(callbackData: Map<String, Any?>) {
        adapter.onDiscovered(callbackData)
    }

    // 绑定结果
    private suspend fun handleBindKeyResult(callbackData: Map<String, Any?>): MqttResponse {
        adapter.onBindKeyResult(callbackData)
        // A missing or non-Boolean success counts as failure: true gives code 0, "ok" and result
        // 0, and anything else gives code 1, "bindkey invalid" and result 1.
        val success = callbackData["success"] as? Boolean ?: false
        return MqttResponse(
            if (success) 0 else 1,
            if (success) "ok" else "bindkey invalid", callbackData, null,
            mapOf("result" to if (success) 0 else 1)
        )
    }

    // 设备信息上报
    private suspend fun handleDeviceInformation(callbackData: Map<String, Any?>) {
        adapter.onDeviceInfo(callbackData)
    }

    // 删除确认
    private suspend fun handleDeleted(topic: String, callbackData: Map<String, Any?>): MqttResponse {
        val deviceId = extractDeviceId(topic)
        adapter.onDeleted(deviceId)
        return MqttResponse(0, "ok", callbackData)
    }

    /**
     * Takes the third segment, so bthome/device/A4C1/deleted gives A4C1; a topic with fewer than
     * three segments throws.
     */
    private fun extractDeviceId(topic: String): String = topic.split("/")[2]

    suspend fun handle(topic: String, payload: String): MqttResponse? {
        if (payload.isEmpty()) return null
        Logger.d("BTHomeGateway", "MqttHandler topic: $topic payload：$payload")
        val callbackData = JsonExt.toMap(payload)

        return when {
            topic == BTHomeTopic.AVAILABILITY -> { handleAvailability(callbackData); null }
            topic == BTHomeTopic.DISCOVERING -> handleDiscovering(callbackData)
            topic == BTHomeTopic.DISCOVERED -> { handleDiscovered(callbackData); null }
            topic.contains(BTHomeTopic.DEVICE_BINDKEY_RESULT) -> handleBindKeyResult(callbackData)
            // The bthome check keeps matter-bridge information topics away from onDeviceInfo
            // unless their id contains bthome, and those topics fall through to null.
            topic.contains(BTHomeTopic.DEVICE_INFORMATION) && topic.contains("bthome") -> {
                handleDeviceInformation(callbackData); null
            }
            topic.contains(BTHomeTopic.DEVICE_DELETED) -> handleDeleted(topic, callbackData)
            else -> null
        }
    }
}
