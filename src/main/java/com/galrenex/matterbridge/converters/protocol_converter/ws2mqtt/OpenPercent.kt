/*
 * Converts the WebSocket openPercent field to Int and publishes it as the percentage state of the
 * percentage capability.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformOpenPercentWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus =
    tryOrError {
        // No key check precedes this read, so a missing key reaches toIntOrNull as null, the same
        // as a key that is present with a null value.
        val openPercent = websocketStatus["openPercent"]
        val openPercentValue = openPercent.toIntOrNull()
            ?: throw IllegalStateException("openPercent $openPercent 转 Int 失败")
        MqttStatus(
            CapabilityMap.percentage.name,
            state = mapOf("percentage" to openPercentValue)
        )
    }
