/*
 * Maps the WebSocket "brState" string onto an illuminationLevel MqttStatus, renaming the key to
 * "level" but keeping the string itself.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformBrStateWebSocket2Mqtt(newStatus: Map<String, Any?>): MqttStatus {
    try {
        MapUtils.checkKeyExists(newStatus, "brState")

        // Only a String passes the safe cast, so a number or null in brState fails here instead of
        // being stored as text.
        val brState = newStatus["brState"] as? String
            ?: throw IllegalStateException("brState ${newStatus["brState"]} 转 String 失败!")
        return MqttStatus(
            capability = CapabilityMap.illuminationLevel.name,
            state = mapOf("level" to brState)
        )
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
