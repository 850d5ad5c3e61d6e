/*
 * Parses the "currentHumidity" entry of a WebSocket status map into a Float and returns it,
 * unscaled, as the humidity capability under the state key "humidity".
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformCurrentHumidityWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "currentHumidity")
        // Only a String passes this cast, so a numeric value such as a Double 45.5 becomes null
        // and ends in the error below.
        val value = websocketStatus["currentHumidity"] as? String
        val valueFloat = value?.toFloatOrNull() ?: error("currentHumidity $value 转 Float 失败!")
        return MqttStatus(
            capability = CapabilityMap.humidity.name,
            state = mapOf("humidity" to valueFloat)
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
