/*
 * Renames the MQTT colorTemperature entry to the WebSocket key colorTemp and passes the value
 * through with no conversion or range check, after checking that the key exists.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus

/**
 *  websocket 主题的入参状态类型为 { colorTemp: number }
 *  mqtt 主题的入参状态类型为 { colorTemperature: number }
 * */
fun transformColorTemperatureMqtt2WebSocket(
    mqttStatus: MqttStatus,
): Map<String, Any?> {
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "colorTemperature")
        val wsKey = "colorTemp"
        return mapOf(
            wsKey to mqttStatus.state["colorTemperature"],
        )
    } catch (e: Exception) {
        // Callers see only an IllegalStateException carrying the original message, and the
        // original exception appears only in the log.
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
