/*
 * Parses the "humidity" entry of a WebSocket status map to a Float, applies the caller's converter
 * and returns the result as the humidity capability under "humidity".
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

fun transformHumidityWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>,
    converter: (Float) -> Float
): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "humidity")
        val humidity = websocketStatus["humidity"]
        val humidityFloat = humidity.toFloatOrNull() ?: error("humidity $humidity 转 Float 失败!")
        return MqttStatus(
            capability = CapabilityMap.humidity.name,
            state = mapOf("humidity" to converter(humidityFloat))
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
