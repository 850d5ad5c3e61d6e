package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.model.MqttStatus

/**
 *  websocket 主题的入参状态类型为 {wind_swing_lr: number}
 *  mqtt 主题的入参状态类型为 { powerState: "on" | "off" }
 * */
fun transformHorizontalSwingMqtt2WebSocket(
    mqttStatus: MqttStatus,
): Map<String, Any?> {
    // The "powerState" value is converted into "wind_swing_lr" from the string form to the
    // number form the header describes ("on" -> 1, "off" -> 0).
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "powerState")
        val wsKey = "wind_swing_lr"
        return mapOf(
            wsKey to if (mqttStatus.state["powerState"] == "on") 1 else 0,
        )
    } catch (e: Exception) {
        // Every exception is logged and rethrown as IllegalStateException carrying only the
        // original message.
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
