/*
 * Copies the WebSocket rssi field as is into the rssi state of the rssi capability, with no type
 * conversion or range check.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformRssiWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "rssi")
    MqttStatus(
        CapabilityMap.rssi.name,
        state = mapOf("rssi" to websocketStatus["rssi"])
    )
}
