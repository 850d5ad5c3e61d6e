/*
 * Reads the motorDir field of a WebSocket status map and republishes it unchanged as the
 * motorReverse entry of an MQTT status under the motorReverse capability.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformMotorDirWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "motorDir")
    MqttStatus(
        CapabilityMap.motorReverse.name,
        state = mapOf("motorReverse" to websocketStatus["motorDir"])
    )
}
