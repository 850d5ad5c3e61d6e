/*
 * Converts the WebSocket "colorTemp" value to an Int and publishes it as a colorTemperature
 * MqttStatus under the key "colorTemperature".
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformColorTempWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "colorTemp")

        // No range check or unit conversion happens here, so whatever Int the helper produces,
        // such as 4000, is stored unchanged. A value it cannot convert throws.
        val colorTemp = websocketStatus["colorTemp"].toIntOrNull() ?: throw IllegalStateException("colorTemp ${websocketStatus["colorTemp"]} 转 int 失败!")
        return MqttStatus(
            capability = CapabilityMap.colorTemperature.name,
            state = mapOf("colorTemperature" to colorTemp)
        )
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
