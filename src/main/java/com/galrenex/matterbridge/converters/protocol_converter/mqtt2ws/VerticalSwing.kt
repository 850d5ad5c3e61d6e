/*
 * Copies the MQTT powerState value unchanged, with no type check, into the WebSocket
 * "wind_swing_ud" property. Any failure, including one from the key check, is rethrown as an
 * IllegalStateException that carries only the original message.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus

fun transformVerticalSwingMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "powerState")
        return mapOf("wind_swing_ud" to mqttStatus.state["powerState"])
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
