/*
 * Converts a WebSocket hue and saturation into red, green and blue fields for the color-rgb topic.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.utils.ColorUtils
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * P_T151_颜色
 */
internal fun transformColorRgbWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // A missing hue or saturation defaults to 0, and 100 is always passed as the third component.
    // A non-null value that is not a Number still throws at the cast.
    val hue = websocketParams["hue"] as Number?
    val saturation = websocketParams["saturation"] as Number?
    val rgbColor = ColorUtils.hsvToRgb(
        hue?.toInt() ?: 0,
        saturation?.toInt() ?: 0,
        100,
    )
    return MqttControlMessage(
        "zigbee/device/$deviceMac/update/color-rgb",
        mapOf(
            "red" to rgbColor.r,
            "green" to rgbColor.g,
            "blue" to rgbColor.b,
        ),
    )
}
