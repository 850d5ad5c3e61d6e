/*
 * Builds a lightMode status from a websocket status whose ltype field names another key, and that
 * key holds the light's settings map. The ltype string is mapped to an MQTT mode, and brightness
 * is taken unchanged from br. The mode then adds either a converted colour temperature (CCT) or a
 * hue and saturation derived from r, g and b (RGB). Any other mode, a rejected key or a component
 * that cannot be read as an Int throws IllegalStateException inside tryOrError.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import com.galrenex.common.model.RGBColor
import com.galrenex.common.utils.ColorUtils
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.LightMode2LTypeProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformLTypeWebSocket2Mqtt(
    newStatus: Map<String, Any?>,
    colorTemperatureRangeConverter: (Int) -> Int = { it }
): MqttStatus {
    return tryOrError {
        MapUtils.checkKeyExists(newStatus, "ltype")
        val ltypeKey = newStatus["ltype"] as? String ?: throw IllegalStateException("ltype 转 String 失败!")
        // The ltype string itself is used as a key: if ltype is "x", the settings are read from
        // newStatus["x"].
        MapUtils.checkKeyExists(newStatus, ltypeKey)
        val ltypeValue = newStatus[ltypeKey] ?: throw IllegalStateException("websocket 状态中找不到 $ltypeKey 字段")
        val ltype = LightMode2LTypeProtocolMap.ws2Mqtt(ltypeKey)
            ?: throw IllegalStateException("找不到 ltype $ltypeKey 对应的 mqtt 协议值")
        val valueMap = MapUtils.safeCastToMapStringAny(ltypeValue) ?: throw IllegalStateException("$ltypeValue 转 Map 失败!")
        // br is forwarded as it is, with no Int conversion, and it may be null.
        val brightness = valueMap["br"]
        val baseMap = mapOf(
            "mode" to ltype,
            "brightness" to brightness,
        )

        val additionalMap = when (ltype) {
            LightMode2LTypeProtocolMap.CCT.mqtt -> {
                // CCT：色温
                val colorTemperature = valueMap["ct"].toIntOrNull()
                    ?: throw IllegalStateException("ct 转 Int 失败!")
                mapOf(
                    "colorTemperature" to colorTemperatureRangeConverter(colorTemperature),
                )
            }

            LightMode2LTypeProtocolMap.RGB.mqtt -> {
                // RGB：色相+饱和度
                val colorR = valueMap["r"].toIntOrNull()
                    ?: throw IllegalStateException("r 转 Int 失败!")
                val colorG = valueMap["g"].toIntOrNull()
                    ?: throw IllegalStateException("g 转 Int 失败!")
                val colorB = valueMap["b"].toIntOrNull()
                    ?: throw IllegalStateException("b 转 Int 失败!")

                // Only hue and saturation from the HSV result are sent; brightness already comes
                // from br.
                val hsv = ColorUtils.rgbToHsv(RGBColor(colorR, colorG, colorB))

                mapOf(
                    "hue" to hsv.h,
                    "saturation" to hsv.s
                )
            }

            else -> {
                throw IllegalStateException("mode $ltype 不在 LTypeMap mqtt 协议值范围内")
            }
        }

        MqttStatus(
            capability = CapabilityMap.lightMode.name,
            state = baseMap + additionalMap
        )
    }
}
