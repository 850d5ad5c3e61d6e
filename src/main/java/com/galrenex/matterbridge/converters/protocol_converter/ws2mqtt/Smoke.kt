/*
 * Converts the WebSocket smoke field to Int, maps it through SmokeMqttWSProtocolMap and publishes
 * the mapped value as the smoke state.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.SmokeMqttWSProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformSmokeWebSocket2Mqtt(newStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(newStatus, "smoke")

    val smokeValue = newStatus["smoke"]
    val smokeIntValue = smokeValue.toIntOrNull()
        ?: throw IllegalStateException("smoke $smokeValue 转 Int 失败!")

    // Each of the two steps throws with its own message, so a log shows whether the raw value was
    // not an integer or was an integer the map does not know.
    val mqttValue = SmokeMqttWSProtocolMap.ws2Mqtt(smokeIntValue)
        ?: throw IllegalStateException("smoke $smokeIntValue 转 Mqtt 协议失败!")

    MqttStatus(
        CapabilityMap.smoke.name,
        state = mapOf("smoke" to mqttValue)
    )
}
