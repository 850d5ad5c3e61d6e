/*
 * Parses the "illumination" entry of a WebSocket status map to a Float and returns it unchanged as
 * the illumination capability under the state key "illumination".
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

fun transformIlluminationWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "illumination")
        val value = websocketStatus["illumination"]
        // Goes through the shared toFloatOrNull helper on the raw value rather than a String cast,
        // and fails with error() when that helper yields null.
        val valueFloat = value.toFloatOrNull() ?: error("illumination $value 转 Float 失败!")
        return MqttStatus(
            capability = CapabilityMap.illumination.name,
            state = mapOf("illumination" to valueFloat)
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
