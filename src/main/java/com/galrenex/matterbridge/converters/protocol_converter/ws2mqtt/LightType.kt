/*
 * Builds one light mode MqttStatus from five WebSocket fields. The integer light_type is mapped to
 * an MQTT mode and brightness is copied raw. The RGB triple becomes either a color temperature or
 * a hue and saturation, depending on the mode.
 */
package com.galrenex.matterbridge.converters.protocol_converter.ws2mqtt

import com.galrenex.matterbridge.utils.tryOrError
import android.util.Log
import com.galrenex.common.utils.ColorUtils
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.CapabilityMap
import com.galrenex.matterbridge.constants.LightMode2LightTypeProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

fun transformLightTypeWebSocket2Mqtt(
    newStatus: Map<String, Any?>
): MqttStatus {
    try {
        MapUtils.checkKeyExists(newStatus, "light_type")
        MapUtils.checkKeyExists(newStatus, "bright")
        MapUtils.checkKeyExists(newStatus, "colorR")
        MapUtils.checkKeyExists(newStatus, "colorG")
        MapUtils.checkKeyExists(newStatus, "colorB")

        val lightTypeValue = newStatus["light_type"].toIntOrNull() ?: error("light_type 转 Int 失败!")
        val mqttLightTypeValue = LightMode2LightTypeProtocolMap.ws2Mqtt(lightTypeValue)
            ?: error("找不到 light_type $lightTypeValue 对应的 mqtt 协议值")
        // Brightness is not parsed, so its original type reaches the state map.
        val brightnessValue = newStatus["bright"]
        val colorR = newStatus["colorR"].toIntOrNull() ?: error("colorR 转 Int 失败!")
        val colorG = newStatus["colorG"].toIntOrNull() ?: error("colorG 转 Int 失败!")
        val colorB = newStatus["colorB"].toIntOrNull() ?: error("colorB 转 Int 失败!")

        val baseMap = mapOf("mode" to mqttLightTypeValue, "brightness" to brightnessValue)

        // For CCT, the RGB triple is reduced to one color temperature. For RGB, the HSV value
        // component is dropped and only hue and saturation are sent. A mapped mode other than
        // these two throws, even though the lookup itself succeeded.
        val colorMap: Map<String, Any?> = when (mqttLightTypeValue) {
            LightMode2LightTypeProtocolMap.CCT.mqtt -> {
                val colorTemperature = ColorUtils.rgbToColorTemperature(colorR, colorG, colorB)
                mapOf("colorTemperature" to colorTemperature)
            }

            LightMode2LightTypeProtocolMap.RGB.mqtt -> {
                val hsv = ColorUtils.rgbToHsv(colorR, colorG, colorB)
                mapOf("hue" to hsv.h, "saturation" to hsv.s)
            }

            else -> error("mode $mqttLightTypeValue 不在 LightModeMap mqtt 协议值范围内")
        }
        // The two maps share no keys, so an RGB result holds mode, brightness, hue and saturation.
        return MqttStatus(
            capability = CapabilityMap.lightMode.name,
            state = baseMap + colorMap
        )
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
