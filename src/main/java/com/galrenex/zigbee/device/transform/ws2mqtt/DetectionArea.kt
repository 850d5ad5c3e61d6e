/*
 * Turns a per-zone list into a map of zone enable flags for the configure/occupancy topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage

/**
 * P_MI151_感应的区域
 */
internal fun transformDetectionAreaWebSocket2MotionMqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    val detectionAreaList = websocketParams["detectionArea"] as List<*>
    // Keys are one-based, and only a numeric 2 disables a zone: [1, 2, null] becomes zone_1 true,
    // zone_2 false and zone_3 true.
    val zoneEnable = detectionAreaList.mapIndexed { index, value ->
        val number = value as? Number
        val key = "zone_${index + 1}"
        // 返回Pair(key, value)
        key to (!(number != null && number.toInt() == 2))
        // number 2设置为false
    }.toMap()

    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/occupancy",
        mapOf("occupancy_zone_enable" to zoneEnable),
    )
}
