/*
 * Builds a power-consumption configure message whose uploadThresholdNode holds dayKwh and monthKwh
 * only when their inputs are lists. If neither input is a list, the node is an empty map.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

fun transformUploadKwhWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // The safe cast turns a missing or non-list value into null, which then skips that key.
    val dayKwh = (websocketParams["uploadDayKwh"] as? List<*>)
    val monthKwh = (websocketParams["uploadMonthKwh"] as? List<*>)

    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/power-consumption",
        mapOf("uploadThresholdNode" to mutableMapOf<String, Any>().apply {
            dayKwh?.let { putAll(mapOf("dayKwh" to it)) }
            monthKwh?.let { putAll(mapOf("monthKwh" to it)) }
        })
    )
}
