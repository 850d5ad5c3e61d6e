/*
 * Translates the MQTT motorClb string into the WebSocket calibState value through
 * MotorClb2CalibStateProtocolMap. It fails when the value is not a String or has no mapping, and
 * failures are logged and rethrown as IllegalStateException.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.MotorClb2CalibStateProtocolMap
import com.galrenex.matterbridge.model.MqttStatus

/**
 *  websocket 主题的入参状态类型为 { calibState: number }
 *  mqtt 主题的入参状态类型为 { motorClb: string }
 * */
fun transformMotorClbMqtt2WebSocket(
    mqttStatus: MqttStatus,
): Map<String, Any?> {
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "motorClb")

        val wsKey = "calibState"
        val motorClbValue = mqttStatus.state["motorClb"] as? String
            ?: throw IllegalStateException("motorClb ${mqttStatus.state["motorClb"]} 转 String 失败")
        // An unmapped motorClb string yields null, which is reported as an error naming calibState
        // instead of being passed on.
        val wsKeyValue = MotorClb2CalibStateProtocolMap.mqtt2Ws(motorClbValue)
            ?: throw IllegalStateException("协议映射出 $wsKey 为 null")

        return mapOf(wsKey to wsKeyValue)
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
