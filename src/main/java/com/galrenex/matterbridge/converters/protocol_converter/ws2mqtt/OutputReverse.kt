/*
 * Derives the MQTT motorReverse flag from the WebSocket outputReverse field.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformOutputReverseWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus =
    tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "outputReverse")
        // The flag is inverted: 0 gives true, while 1, any other number or a value toIntOrNull
        // cannot convert gives false rather than an error.
        val motorReverse = websocketStatus["outputReverse"].toIntOrNull() == 0
        MqttStatus(
            CapabilityMap.motorReverse.name,
            state = mapOf("motorReverse" to motorReverse)
        )
    }
