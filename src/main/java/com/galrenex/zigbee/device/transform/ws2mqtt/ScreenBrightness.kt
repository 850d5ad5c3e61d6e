/*
 * Builds the screen-brightness configure message from the screenSetting map of a websocket
 * request, returning null when that map is absent. Brightness values are forwarded as whatever
 * Number type arrived, and only those present are included.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.device.MqttControlMessage

fun transformScreenBrightnessWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>,
): MqttControlMessage? {
    val screenSetting = websocketParams["screenSetting"] as? Map<*, *> ?: return null
    val standByBr = screenSetting["standByBr"] as? Number
    val runBr = screenSetting["runBr"] as? Number
    val disturbEnable = screenSetting["disturbEnable"] as? Boolean ?: false
    val disturbBr = screenSetting["disturbBr"] as? Number
    val startTime = (screenSetting["startTime"] as? String)?.toLongOrNull()
    val endTime = (screenSetting["endTime"] as? String)?.toLongOrNull()

    val configureParams = mutableMapOf<String, Any>()
    if (standByBr != null) configureParams["standby_brightness"] = standByBr
    if (runBr != null) configureParams["working_brightness"] = runBr

    // night_mode_enable is always sent, as false when missing or not a Boolean, while the night
    // brightness is sent whenever present, even with night mode off.
    configureParams["night_mode_enable"] = disturbEnable
    if (disturbBr != null) configureParams["night_brightness"] = disturbBr

    // The period needs night mode on and both times as numeric strings; a startTime of "abc" drops
    // it.
    if (disturbEnable && startTime != null && endTime != null) {
        configureParams["night_mode_period"] = mapOf(
            "start" to DateTimeUtil.minutesToHourMinuteFormat(startTime),
            "end" to DateTimeUtil.minutesToHourMinuteFormat(endTime)
        )
    }

    val topic = "zigbee/device/$deviceMac/configure/screen-brightness"
    return MqttControlMessage(topic, configureParams)
}
