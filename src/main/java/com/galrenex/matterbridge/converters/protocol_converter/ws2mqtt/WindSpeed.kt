/*
 * Copies the "wind_speed" entry into the windSpeed attribute without parsing or range checks.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformWindSpeedWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "wind_speed")
    // Because the value is not cast, a string, number or null is published exactly as the device
    // sent it.
    return MqttStatus(
        CapabilityMap.windSpeed.name,
        null,
        mapOf("windSpeed" to websocketStatus["wind_speed"])
    )
}
