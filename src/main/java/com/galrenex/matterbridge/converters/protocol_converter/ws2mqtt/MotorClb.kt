/*
 * Forwards the websocket motorClb value unchanged under the motorClb capability.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformMotorClbWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    return tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "motorClb")
        // Only String values pass; any other type, or null, throws IllegalStateException inside
        // tryOrError.
        val motorClbStr = websocketStatus["motorClb"] as? String
            ?: throw IllegalStateException("motorClb ${websocketStatus["motorClb"]} 转 String 失败!")
        return@tryOrError MqttStatus(
            capability = CapabilityMap.motorClb.name,
            state = mapOf(
                "motorClb" to motorClbStr,
            )
        )
    }
}
