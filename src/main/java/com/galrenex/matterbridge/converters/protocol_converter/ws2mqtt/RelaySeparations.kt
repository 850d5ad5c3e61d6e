/*
 * Forwards the WebSocket relaySeparations list unchanged as the relaySeparations state of the
 * toggleRelaySeparate capability.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformRelaySeparationsWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus =
    tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "relaySeparations")
        val relaySeparations = websocketStatus["relaySeparations"]

        // Only the container type is checked: the element types and the count are not, and a null
        // value fails this check and throws.
        if (relaySeparations !is List<*>)
            throw IllegalStateException("relaySeparations isn't List!")

        MqttStatus(
            CapabilityMap.toggleRelaySeparate.name,
            state = mapOf("relaySeparations" to relaySeparations)
        )
    }
