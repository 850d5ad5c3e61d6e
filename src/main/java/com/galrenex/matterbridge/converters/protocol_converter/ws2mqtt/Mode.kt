/*
 * Converts strip-light websocket status. transformModeWebSocket2Mqtt builds a lightMode status
 * from the integer mode, the raw brightness and the colour fields that mode needs.
 * transformModeToModeValueWebSocket2Mqtt forwards the raw mode under the mode capability. In the
 * first function, mode and bright are checked before anything else, but colorTemp and colorR/G/B
 * are checked only in the branch that uses them, so a WHITE status needs none of them. Failures
 * throw IllegalStateException inside tryOrError.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.utils.ColorUtils
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.StripLightMode2ModeProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformModeWebSocket2Mqtt(
    newStatus: Map<String, Any?>,
    ctConverter: (Int) -> Int = { it }
): MqttStatus {
    return tryOrError {
        MapUtils.checkKeyExists(newStatus, "mode")
        MapUtils.checkKeyExists(newStatus, "bright")

        val mode = newStatus["mode"].toIntOrNull()
            ?: throw IllegalStateException("mode 转 Int 失败!")
        val modeValue = StripLightMode2ModeProtocolMap.ws2Mqtt(mode)
            ?: throw IllegalStateException("找不到 mode $mode 对应的 mqtt 协议值")

        // bright is forwarded without conversion.
        val brightness = newStatus["bright"]

        val singleValueMap = mapOf(
            "mode" to modeValue,
            "brightness" to brightness,
        )
        // 多个值
        val additionalMap = when (modeValue) {
            // Branches on the mapped MQTT mode, not on the websocket integer.
            StripLightMode2ModeProtocolMap.CCT.mqtt -> {
                // CCT：色温
                MapUtils.checkKeyExists(newStatus, "colorTemp")
                val colorTemp = newStatus["colorTemp"].toIntOrNull()
                    ?: throw IllegalStateException("colorTemp ${newStatus["colorTemp"]} 转 Int 失败")
                mapOf(
                    "colorTemperature" to ctConverter(colorTemp),
                )
            }

            StripLightMode2ModeProtocolMap.RGB.mqtt -> {
                // RGB：色相+饱和度
                MapUtils.checkKeyExists(newStatus, "colorR")
                MapUtils.checkKeyExists(newStatus, "colorG")
                MapUtils.checkKeyExists(newStatus, "colorB")
                val colorR = newStatus["colorR"].toIntOrNull()
                    ?: throw IllegalStateException("colorR 转 Int 失败!")
                val colorG = newStatus["colorG"].toIntOrNull()
                    ?: throw IllegalStateException("colorG 转 Int 失败!")
                val colorB = newStatus["colorB"].toIntOrNull()
                    ?: throw IllegalStateException("colorB 转 Int 失败!")

                // Only h and s from the HSV result are used; brightness already comes from bright.
                val hsv = ColorUtils.rgbToHsv(colorR, colorG, colorB)

                mapOf(
                    "hue" to hsv.h,
                    "saturation" to hsv.s
                )
            }

            // WHITE adds no colour fields, so the state holds only mode and brightness.
            StripLightMode2ModeProtocolMap.WHITE.mqtt -> {
                // WHITE：白光
                mapOf()
            }

            else -> {
                // The message reports the websocket mode integer, not the mapped value.
                throw IllegalStateException("mode $mode 不在 LightModeMap mqtt 协议值范围内")
            }
        }


        return@tryOrError MqttStatus(
            capability = CapabilityMap.lightMode.name,
            state = singleValueMap + additionalMap
        )
    }
}

/**
 * Passes the websocket mode through with no translation and no type check.
 * transformModeWebSocket2Mqtt, by contrast, maps it through StripLightMode2ModeProtocolMap.
 */
fun transformModeToModeValueWebSocket2Mqtt(websocketStatus: Map<String, Any?>): MqttStatus {
    return tryOrError {
        MapUtils.checkKeyExists(websocketStatus, "mode")
        val modeValue = websocketStatus["mode"]

        return@tryOrError MqttStatus(
            capability = CapabilityMap.mode.name,
            state = mapOf(
                "modeValue" to modeValue
            )
        )
    }
}
