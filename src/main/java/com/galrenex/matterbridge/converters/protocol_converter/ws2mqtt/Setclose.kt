/*
 * Publishes the raw WebSocket setclose value as the percentage state, the same capability that
 * openPercent feeds, but without converting it to Int first.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformSetcloseWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "setclose")
    MqttStatus(
        CapabilityMap.percentage.name,
        state = mapOf("percentage" to websocketStatus["setclose"])
    )
}
