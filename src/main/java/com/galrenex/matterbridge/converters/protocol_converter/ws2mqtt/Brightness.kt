/*
 * Copies the WebSocket "brightness" value into a brightness MqttStatus under the same key, with no
 * type conversion. Any exception raised is logged and then rethrown as an IllegalStateException
 * whose message is prefixed with a method name.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformBrightnessWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "brightness")

        return MqttStatus(
            capability = CapabilityMap.brightness.name,
            state = mapOf("brightness" to websocketStatus["brightness"])
        )
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
