/*
 * Sends the WebSocket "co" reading to MQTT as a raw number under the coNumeric capability. This
 * differs from the mapped co converter, which reads the same input key.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toDoubleOrNull

fun transformCoNumericWebSocket2Mqtt(newStatus: Map<String, Any?>): MqttStatus {
    try {
        MapUtils.checkKeyExists(newStatus, "co")

        // The value is stored as a Double, so an integer reading such as 5 becomes 5.0.
        val co = newStatus["co"].toDoubleOrNull() ?: throw IllegalStateException("co ${newStatus["co"]} 转 Int 失败!")
        return MqttStatus(
            capability = CapabilityMap.coNumeric.name,
            state = mapOf("co" to co)
        )
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
