/*
 * Copies the "wind_swing_lr" entry into a horizontalSwing status without any conversion.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformWindSwingLrWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus = tryOrError {
    MapUtils.checkKeyExists(websocketStatus, "wind_swing_lr")
    // The raw value is stored under the attribute name powerState of the horizontalSwing
    // capability, so readers of this status look it up by that key.
    return MqttStatus(
        CapabilityMap.horizontalSwing.name,
        null,
        mapOf("powerState" to websocketStatus["wind_swing_lr"])
    )
}
