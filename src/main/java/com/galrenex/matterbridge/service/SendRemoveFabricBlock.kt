/*
 * Publishes an MQTT delete command for a fabric, using the same ID in the topic and as
 * compressedFabricId in the JSON payload.
 */
package com.galrenex.matterbridge.service

import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import com.google.gson.Gson

/**
 * 发送移除 fabric 的远程命令。
 */
private class SendRemoveFabricBlock(
    private val fabricId: String
) {
    suspend operator fun invoke(): Boolean {
        val topic = "matter-bridge/fabric/$fabricId/delete"
        val payload = mapOf("compressedFabricId" to fabricId)

        // Success means the result's error code is 0; a null publish result compares false and
        // counts as failure.
        return MatterBridgeManager.mqttManager
            .publish(topic, Gson().toJson(payload))?.error == 0
    }
}

internal suspend fun sendRemoveFabricTask(fabricId: String): Boolean = SendRemoveFabricBlock(fabricId)()
