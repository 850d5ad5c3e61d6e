/*
 * Turns a websocket location reading into a percentage status by subtracting it from 100, so the
 * MQTT side counts from the opposite end of the scale.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformLocationWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    return tryOrError {

        val location = websocketStatus["location"].toIntOrNull()
            ?: throw IllegalStateException("location ${websocketStatus["location"]} 转 Int 失败")
        // For example, location 30 gives percentage 70 and location 0 gives 100. A location that
        // cannot be read as an Int throws first.
        val percentage = 100 - location

        return@tryOrError MqttStatus(
            capability = CapabilityMap.percentage.name,
            state = mapOf(
                "percentage" to percentage,
            )
        )
    }
}
