/*
 * Converts a WebSocket status map holding a "switch" entry into one MqttStatus in four forms: raw
 * power state, boolean power state, motor control and contact. Each checks the key with
 * MapUtils.checkKeyExists before reading it and leaves the component null. The last two run inside
 * tryOrError and use a bare return in its lambda, which Kotlin only allows when tryOrError is
 * inline, so that return leaves the outer function.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.MotorControl2SwitchProtocolMap
import com.galrenex.matterbridge.model.MqttStatus

fun transformSwitchWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    MapUtils.checkKeyExists(websocketStatus, "switch")
    // The value is not cast, so whatever type the device sent, null included, becomes powerState.
    return MqttStatus(
        CapabilityMap.power.name,
        null,
        mapOf("powerState" to websocketStatus["switch"])
    )
}

fun transformBooleanSwitchWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    MapUtils.checkKeyExists(websocketStatus, "switch")
    // Only a Boolean true gives "on"; the string "true", null or any other value gives "off".
    return MqttStatus(
        CapabilityMap.power.name,
        null,
        mapOf("powerState" to if (websocketStatus["switch"] == true) "on" else "off")
    )
}

fun transformSwitchToMotorControlWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus =
    tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "switch")
        // A non-String value such as a Boolean fails here, since error throws
        // IllegalStateException.
        val switch = websocketStatus["switch"] as? String
            ?: error("switch ${websocketStatus["switch"]} 转 String 失败!")
        return MqttStatus(
            CapabilityMap.motorControl.name,
            null,
            mapOf("motorControl" to MotorControl2SwitchProtocolMap.ws2Mqtt(switch))
        )
    }

fun transformSwitchToContactWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus =
    tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "switch")
        val switch = websocketStatus["switch"] as? String
            ?: error("switch ${websocketStatus["switch"]} 转 String 失败!")
        // Only the exact string "on" yields contact true; every other string yields false.
        return MqttStatus(
            CapabilityMap.contact.name,
            null,
            mapOf("contact" to (switch == "on"))
        )
    }
