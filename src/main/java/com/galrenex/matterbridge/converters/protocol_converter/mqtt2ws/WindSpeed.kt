/*
 * Passes the MQTT windSpeed value through as-is under the WebSocket key "wind_speed", so its type
 * and range are whatever the MQTT state holds. A null stored value is passed on as null.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus

fun transformWindSpeedMqtt2WebSocket(mqttStatus: MqttStatus): Map<String, Any?> {
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "windSpeed")
        return mapOf("wind_speed" to mqttStatus.state["windSpeed"])
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
