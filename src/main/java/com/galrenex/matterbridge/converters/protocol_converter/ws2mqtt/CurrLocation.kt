/*
 * Turns a WebSocket currLocation position into a percentage MqttStatus by inverting it.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log

import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformCurrLocationWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    try {
        // No key check runs first, so a missing key goes straight to the conversion.
        val currLocation = websocketStatus["currLocation"].toIntOrNull() ?: throw IllegalStateException("currLocation ${websocketStatus["currLocation"]} 转 Int 失败")
        // The percentage is 100 minus the location, so 30 becomes 70 and 0 becomes 100. Values
        // outside 0..100 are not clamped, so 120 gives -20.
        return MqttStatus(
            capability = CapabilityMap.percentage.name,
            state = mapOf("percentage" to (100 - currLocation))
        )
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
