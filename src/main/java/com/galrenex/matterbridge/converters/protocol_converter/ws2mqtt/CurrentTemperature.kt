/*
 * Parses the "currentTemperature" entry of a WebSocket status map into a Float and returns it,
 * unscaled, as the temperature capability under "temperature".
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformCurrentTemperatureWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "currentTemperature")
        // The value must arrive as text: "23.5" yields 23.5f, while a Double 23.5 fails the cast
        // and reaches error().
        val value = websocketStatus["currentTemperature"] as? String
        val valueFloat = value?.toFloatOrNull() ?: error("currentTemperature $value 转 Float 失败!")
        return MqttStatus(
            capability = CapabilityMap.temperature.name,
            state = mapOf("temperature" to valueFloat)
        )
    } catch (e: Exception) {
        // Every failure is rethrown as IllegalStateException, so callers deal with one exception
        // type.
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
