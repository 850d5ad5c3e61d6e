/*
 * Converts a WebSocket calibState number into a motorClb MqttStatus in two steps: the raw value is
 * turned into an Int, then looked up in MotorClb2CalibStateProtocolMap.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import android.util.Log

import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.MotorClb2CalibStateProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformCalibStateWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    try {
        MapUtils.checkKeyExists(websocketStatus, "calibState")

        val calibState = websocketStatus["calibState"].toIntOrNull() ?: throw IllegalStateException("calibState ${websocketStatus["calibState"]} 转 int 失败!")
        // A calibState number with no entry in the protocol map gives null and fails here, so only
        // values the map knows reach MQTT.
        val motorClb = MotorClb2CalibStateProtocolMap.ws2Mqtt(calibState) ?: throw IllegalStateException("协议映射出 motorClb 为 null")
        return MqttStatus(
            capability = CapabilityMap.motorClb.name,
            state = mapOf("motorClb" to motorClb)
        )
    } catch (e: Exception) {
        val fullMethodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$fullMethodName Fail: ", e)
        throw IllegalStateException("$fullMethodName Fail: ${e.message}")
    }
}
