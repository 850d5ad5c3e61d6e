/*
 * Builds a battery MqttStatus from a WebSocket status map, storing the "battery" value as an Int
 * under the same key.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformBatteryWebSocket2Mqtt(newStatus: Map<String, Any?>): MqttStatus {
    try {
        MapUtils.checkKeyExists(newStatus, "battery")

        // A value the toIntOrNull helper cannot convert throws here. The catch then rewraps it, so
        // the message gains the method-name prefix.
        val battery = newStatus["battery"].toIntOrNull() ?: throw IllegalStateException("battery ${newStatus["battery"]} 转 Int 失败!")
        return MqttStatus(
            capability = CapabilityMap.battery.name,
            state = mapOf("battery" to battery)
        )
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
