/*
 * Renames the MQTT modeValue entry to the WebSocket key mode and passes the value through
 * unconverted, so a number arrives as the same number; a missing key or any other failure is
 * logged and rethrown as IllegalStateException.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus

/**
 *  websocket 主题的入参状态类型为 {mode: number }
 *  mqtt 主题的入参状态类型为 { modeValue: number }
 * */
fun transformModeMqtt2WebSocket(
    mqttStatus: MqttStatus,
): Map<String, Any?> {
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "modeValue")
        val wsKey = "mode"
        return mapOf(
            wsKey to mqttStatus.state["modeValue"],
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
