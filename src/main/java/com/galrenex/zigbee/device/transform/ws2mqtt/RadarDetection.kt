/*
 * Builds the presence-sensing configure message for a device from the radarSetting map of a
 * websocket request, or returns null when that map is absent. Each setting is read leniently: a
 * missing or mistyped flag becomes false, and start or end times that do not parse drop the quiet
 * period.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Renames the incoming sensitivity labels; only "mid" changes, becoming "medium".
 */
private val sensitivityMap = mapOf(
    "high" to "high",
    "mid" to "medium",
    "low" to "low"
)

fun transformRadarDetectionWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage? {
    val radarSetting = websocketParams["radarSetting"] as? Map<*, *> ?: return null
    val enabled = radarSetting["enabled"] as? Boolean ?: false
    val sensitivity = radarSetting["sensitivity"] as? String
    val disturbEnable = radarSetting["disturbEnable"] as? Boolean ?: false
    val startTime = (radarSetting["startTime"] as? String)?.toLongOrNull()
    val endTime = (radarSetting["endTime"] as? String)?.toLongOrNull()

    val configureParams = mutableMapOf<String, Any>()
    configureParams["enabled"] = enabled
    // A label not in the map, such as "max", is sent unchanged.
    sensitivity?.let { configureParams["sensitivity"] = sensitivityMap[it] ?: it }
    configureParams["do_not_disturb_enable"] = disturbEnable

    if (disturbEnable && startTime != null && endTime != null) {
        configureParams["do_not_disturb_period"] = mapOf(
            "start" to DateTimeUtil.minutesToHourMinuteFormat(startTime),
            "end" to DateTimeUtil.minutesToHourMinuteFormat(endTime)
        )
    }

    val topic = "zigbee/device/$deviceMac/configure/presence-sensing"
    return MqttControlMessage(topic, configureParams)
}
