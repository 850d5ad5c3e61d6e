/*
 * Turns the WebSocket motorTurn field into an MQTT motorControl status by converting it to Int and
 * looking it up in MotorControl2MotorTurnProtocolMap.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.MotorControl2MotorTurnProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformMotorTurnWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "motorTurn")
    val motorTurn = websocketStatus["motorTurn"]
    val motorTurnValue = motorTurn.toIntOrNull()
        ?: throw IllegalStateException("motorTurn $motorTurn 转 Int 失败!")

    // The lookup result is published as is; a code the map does not cover yields null and throws
    // here, so a new motorTurn code needs a map entry before it can be converted.
    val motorControlValue = MotorControl2MotorTurnProtocolMap.ws2Mqtt(motorTurnValue)
        ?: throw IllegalStateException("协议映射出 motorControl 为 null")

    MqttStatus(
        CapabilityMap.motorControl.name,
        state = mapOf("motorControl" to motorControlValue)
    )
}
