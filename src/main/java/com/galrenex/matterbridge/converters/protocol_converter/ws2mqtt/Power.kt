/*
 * Maps the WebSocket power field to MQTT in two ways: as a raw powerState under the power
 * capability, or as a Float electric-power reading passed through an optional converter.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toFloatOrNull

fun transformPowerWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "power")
    MqttStatus(
        CapabilityMap.power.name,
        state = mapOf("powerState" to websocketStatus["power"])
    )
}

/**
 * The converter defaults to identity; for example, power 1230 with converter { it / 10f }
 * publishes electric-power 123.0.
 */
fun transformPowerToElectricPowerWebSocket2Mqtt(
    websocketStatus: Map<String, Any?>,
    converter: (Float) -> Float = { it }
): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "power")
    val power = websocketStatus["power"]
    val powerValue = power.toFloatOrNull()
        ?: throw IllegalStateException("power $power 转 Float 失败!")
    MqttStatus(
        CapabilityMap.electricPower.name,
        state = mapOf("electric-power" to converter(powerValue))
    )
}
