/*
 * Builds a voltage configure message that maps uploadVoltageUp to greaterThan and
 * uploadVoltageDown to lessThan under uploadThresholdNode.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

fun transformVoltageWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    val uploadVoltageUp = (websocketParams["uploadVoltageUp"] as? List<*>)
    val uploadVoltageDown = (websocketParams["uploadVoltageDown"] as? List<*>)

    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/voltage",
        mapOf("uploadThresholdNode" to mutableMapOf<String, Any>().apply {
            // Lists that are empty, missing or not lists are all left out, so if both are left out
            // the node is an empty map.
            if (!uploadVoltageUp.isNullOrEmpty()) {
                put("greaterThan", uploadVoltageUp)
            }
            if (!uploadVoltageDown.isNullOrEmpty()) {
                put("lessThan", uploadVoltageDown)
            }
        })
    )
}
