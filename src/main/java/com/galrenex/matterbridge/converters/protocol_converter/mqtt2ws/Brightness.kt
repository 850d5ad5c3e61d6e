/*
 * Copies the MQTT state's brightness value unchanged into a one-entry WebSocket map under the same
 * key, after checking that the key exists; any failure is logged and rethrown as
 * IllegalStateException.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus

/**
 *  websocket 主题的入参状态类型为 { brightness: number }
 *  mqtt 主题的入参状态类型为 { brightness: number }
 * */
fun transformBrightnessMqtt2WebSocket(
    mqttStatus: MqttStatus,
): Map<String, Any?> {
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "brightness")
        val wsKey = "brightness"
        return mapOf(
            wsKey to mqttStatus.state["brightness"],
        )
    } catch (e: Exception) {
        // The frame at index 2 of the current stack trace supplies the name used to prefix both
        // the log line and the rethrown message.
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
