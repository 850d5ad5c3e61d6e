/*
 * Turns the WebSocket relaySeparation integer into a boolean relaySeparation state under the
 * relaySeparate capability, using RelaySeparationProtocolMap.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.RelaySeparationProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformRelaySeparationWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus =
    tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "relaySeparation")
        val relaySeparation = websocketStatus["relaySeparation"]
        // A value that cannot become an Int throws, unlike an Int the map does not cover, which is
        // reported as not separated.
        val relaySeparationValue = relaySeparation.toIntOrNull()
            ?: throw IllegalStateException("relaySeparation $relaySeparation 转 int 失败!")

        // Comparing with true rather than using the map result directly keeps the published state
        // a non-null Boolean.
        val separate =
            RelaySeparationProtocolMap.ws2Mqtt(relaySeparationValue) == true  // null -> false

        MqttStatus(
            CapabilityMap.relaySeparate.name,
            state = mapOf("relaySeparation" to separate)
        )
    }
