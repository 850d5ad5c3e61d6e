/*
 * Turns a WebSocket "bright" value into a lightMode MqttStatus. The mode is always fixed to the
 * CCT entry's MQTT value, so this converter reports brightness as if the light were in that mode.
 * The brightness is copied uncast, null included.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.LightMode2LightTypeProtocolMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformBrightWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "bright")
        return MqttStatus(
            capability = CapabilityMap.lightMode.name,
            state = mapOf(
                "mode" to LightMode2LightTypeProtocolMap.CCT.mqtt,
                "brightness" to websocketStatus["bright"]
            )
        )
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
