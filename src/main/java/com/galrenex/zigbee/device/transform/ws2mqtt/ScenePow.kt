/*
 * Packs the scene power bounds of a websocket request into an uploadThresholdNode for the
 * electric-power configure topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

fun transformScenePowWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage {
    val sceneMinPow = websocketParams["sceneMinPow"] as? List<Any>
    val sceneMaxPow = websocketParams["sceneMaxPow"] as? List<Any>

    // Each list present is added under its own key, sceneMaxPow as lessThan and sceneMinPow as
    // greaterThan; with neither list, the node is sent empty.
    val uploadThresholdNode = mutableMapOf<String, Any>()
    if (sceneMaxPow != null) uploadThresholdNode.putAll(mapOf("lessThan" to sceneMaxPow))
    if (sceneMinPow != null) uploadThresholdNode.putAll(mapOf("greaterThan" to sceneMinPow))

    return MqttControlMessage(
        topic = "zigbee/device/$deviceMac/configure/electric-power",
        params = mapOf("uploadThresholdNode" to uploadThresholdNode)
    )
}
