/*
 * Turns the "current" entry of a WebSocket status map into an MqttStatus for the electric current
 * capability, storing the converted Float under "electric-current".
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

fun transformCurrentWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>,
    converter: (Float) -> Float = { current -> current }
): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "current")
        val current = websocketStatus["current"]
        val currentFloat = current.toFloatOrNull() ?: error("current $current 转 Float 失败!")
        return MqttStatus(
            capability = CapabilityMap.electricCurrent.name,
            state = mapOf("electric-current" to converter(currentFloat))
        )
    } catch (e: Exception) {
        // Every failure, including the error() calls above, is logged and rethrown as
        // IllegalStateException that keeps only the message, not the cause.
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
