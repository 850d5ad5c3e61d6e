/*
 * Converts an MQTT light state (a mode string plus brightness, hue, saturation and
 * colorTemperature) into one of three WebSocket payload shapes, one shape per function, each
 * encoding light type and colour differently. Every function first requires mode and brightness,
 * then maps the mode string through a protocol-map constant and branches on the mapped value, so
 * only the keys that branch uses are checked and parsed. RGB branches convert hue and saturation
 * at a fixed value of 100, and brightness travels as its own field. Any exception, including the
 * function's own, is logged and rethrown as IllegalStateException with a stack-trace method-name
 * prefix.
 */
package com.galrenex.matterbridge.converters.protocol_converter.mqtt2ws

import android.util.Log

import com.galrenex.common.utils.ColorUtils
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.constants.LightMode2LTypeProtocolMap
import com.galrenex.matterbridge.constants.LightMode2LightTypeProtocolMap
import com.galrenex.matterbridge.constants.StripLightMode2ModeProtocolMap
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.utils.toIntOrNull

/**
 *  websocket 主题的入参状态类型为
 *      {mode:1,light_type:1,colorR:1, colorG:1, colorB:1, bright:1}
 *  mqtt 主题的入参状态类型为
 *      { mode: "CCT" | "RGB", hue: number, saturation: number, brightness: number, colorTemperature: number }
 * */
fun transformLightModeMqtt2WebSocket(
    mqttStatus: MqttStatus,
): Map<String, Any?> {
    // mode and brightness are required on every path, but colour keys are checked only in the
    // branch that reads them, so a CCT state needs no hue or saturation.
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "mode")
        MapUtils.checkKeyExists(mqttStatus.state, "brightness")

        val wsKey = "mode"
        // The mode field is always sent as 1, and the actual CCT or RGB choice travels in
        // light_type.
        val wsKeyValue = 1
        // A mode that is not a String, such as a number, fails here before it reaches the protocol
        // map.
        val mode = mqttStatus.state["mode"] as? String
            ?: throw IllegalStateException("mode ${mqttStatus.state["mode"]} 转 String 失败!")
        // A mode string the map does not know yields null, which is treated as an error.
        val lightType = LightMode2LightTypeProtocolMap.mqtt2Ws(value = mode)
            ?: throw IllegalStateException("协议映射 mode $mode 的 lightType 为 null")
        val lightTypeKey = "light_type"

        // Brightness is passed through as it is, without the Int conversion applied to the colour
        // fields.
        val brightnessValue = mqttStatus.state["brightness"]
        val brightnessValueKey = "bright"

        val mapRGB =
            if (lightType == LightMode2LightTypeProtocolMap.CCT.websocket) {
                MapUtils.checkKeyExists(mqttStatus.state, "colorTemperature")
                val colorTemperatureValue =
                    mqttStatus.state["colorTemperature"].toIntOrNull()?:throw IllegalStateException("colorTemperature ${mqttStatus.state["colorTemperature"]} 转 Int 失败!")
                // A null result from colorTemperatureToRgb becomes an error, and the triple's
                // first, second and third components become colorR, colorG and colorB.
                val transformValueList = ColorUtils.colorTemperatureToRgb(colorTemperatureValue)
                    ?: throw IllegalStateException("colorTemperature  $colorTemperatureValue 转 rgb 为 null")
                mapOf(
                    "colorR" to transformValueList.first,
                    "colorG" to transformValueList.second,
                    "colorB" to transformValueList.third
                )
            } else if (lightType == LightMode2LightTypeProtocolMap.RGB.websocket) {
                MapUtils.checkKeyExists(mqttStatus.state, "hue")
                MapUtils.checkKeyExists(mqttStatus.state, "saturation")
                val hueValue = mqttStatus.state["hue"].toIntOrNull()
                    ?: throw IllegalStateException("hue ${mqttStatus.state["hue"]} 转 Int 失败!")
                val saturationValue = mqttStatus.state["saturation"].toIntOrNull()
                    ?: throw IllegalStateException("saturation ${mqttStatus.state["saturation"]} 转 Int 失败!")
                // Value is fixed at 100, so the RGB triple reflects only hue and saturation, and
                // the dimming level goes separately in bright.
                val rgbValue =
                    ColorUtils.hsvToRgb(ColorUtils.Hsv(hueValue, saturationValue, 100))
                mapOf("colorR" to rgbValue.r, "colorG" to rgbValue.g, "colorB" to rgbValue.b)
            } else throw IllegalStateException("light_type $lightType 不在 LightMode2LightTypeProtocolMap websocket 协议值范围内")

        // The two maps share no keys, so the merge keeps every entry, and an RGB result has six
        // keys: mode, light_type, bright, colorR, colorG and colorB.
        return mapOf(
            wsKey to wsKeyValue,
            lightTypeKey to lightType,
            brightnessValueKey to brightnessValue
        ) + mapRGB
    } catch (e: Exception) {
        // This catch also wraps the IllegalStateExceptions thrown above, so their messages appear
        // after the method-name prefix.
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}

/**
 *  websocket 主题的入参状态类型为
 *      { ltype: string, [ltype]: { br, ct } | { br, r, g, b } }
 * */
fun transformLightModeToLTypeMqtt2WebSocket(
    mqttStatus: MqttStatus,
       ctConverter: (Int) -> Int = { it }
): Map<String, Any?> {
    // ctConverter rescales the colour temperature before sending. The default returns it
    // unchanged, while passing { it / 10 }, for example, would send 4000 as 400.
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "mode")
        MapUtils.checkKeyExists(mqttStatus.state, "brightness")

        // The raw mode is kept only to show in the error message when it is not a String.
        val ltypeValue = mqttStatus.state["mode"]
        val mode = mqttStatus.state["mode"] as? String
            ?: throw IllegalStateException("mode $ltypeValue 转 String 失败!")
        val ltypeKey = "ltype"
        val ltype = LightMode2LTypeProtocolMap.mqtt2Ws(value = mode)
            ?: throw IllegalStateException("协议映射 mode $mode 的 ltype 为 null")

        val brightnessValue = mqttStatus.state["brightness"]
        // Colour data is nested under a key equal to the ltype value itself, so with v as the CCT
        // value the result is { ltype: v, v: { br, ct } }.
        val ltypeParam =
            if (ltype == LightMode2LTypeProtocolMap.CCT.websocket) {
                MapUtils.checkKeyExists(mqttStatus.state, "colorTemperature")
                val colorTemperatureValue =
                    mqttStatus.state["colorTemperature"].toIntOrNull()?:throw IllegalStateException("colorTemperature ${mqttStatus.state["colorTemperature"]} 转 Int 失败!")
                // Only the colour temperature goes through ctConverter, and br stays the raw
                // brightness.
                mapOf(ltype to mapOf("br" to brightnessValue, "ct" to ctConverter(colorTemperatureValue)))
            } else if (ltype == LightMode2LTypeProtocolMap.RGB.websocket) {
                MapUtils.checkKeyExists(mqttStatus.state, "hue")
                MapUtils.checkKeyExists(mqttStatus.state, "saturation")
                val hueValue = mqttStatus.state["hue"].toIntOrNull()
                    ?: throw IllegalStateException("hue ${mqttStatus.state["hue"]} 转 Int 失败!")
                val saturationValue = mqttStatus.state["saturation"].toIntOrNull()
                    ?: throw IllegalStateException("saturation ${mqttStatus.state["saturation"]} 转 Int 失败!")
                // This is the same full-value HSV conversion as the light_type variant, with
                // brightness carried in br.
                val rgbValue =
                    ColorUtils.hsvToRgb(ColorUtils.Hsv(hueValue, saturationValue, 100))
                mapOf(
                    ltype to mapOf(
                        "br" to brightnessValue,
                        "r" to rgbValue.r,
                        "g" to rgbValue.g,
                        "b" to rgbValue.b
                    )
                )
            } else throw IllegalStateException("ltype $ltype 不在 LightMode2LTypeProtocolMap websocket 协议值范围内")
        // ltypeParam has exactly one key, the ltype value, so the result is a two-entry map.
        return mapOf(
            ltypeKey to ltype,
        ) + ltypeParam
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}

/**
 *  websocket 主题的入参状态类型为
 *      { mode: number, bright, colorTemp } | { mode: number, bright, colorR, colorG, colorB } | { mode: number, bright }
 * */
fun transformLightModeToModeMqtt2WebSocket(
    mqttStatus: MqttStatus,
      ctConverter: (Int) -> Int = { it }
): Map<String, Any?> {
    try {
        MapUtils.checkKeyExists(mqttStatus.state, "mode")
        MapUtils.checkKeyExists(mqttStatus.state, "brightness")

        val modeValue = mqttStatus.state["mode"]
        val mode = mqttStatus.state["mode"] as? String
            ?: throw IllegalStateException("mode $modeValue 转 String 失败!")
        val modeKey = "mode"
        // The when below accepts only the CCT, RGB and WHITE websocket values and rejects any
        // other non-null result.
        val mode2Value = StripLightMode2ModeProtocolMap.mqtt2Ws(mode)
            ?: throw IllegalStateException("协议映射 lightMode $mode 的 mode 为 null")

        val brightnessValue = mqttStatus.state["brightness"]
        val brightnessValueKey = "bright"
        // mode and bright are common to every branch and are merged with the branch-specific keys
        // at the end.
        val brightnessWsKeyParam = mapOf(
            modeKey to mode2Value,
            brightnessValueKey to brightnessValue,
        )
        val modeValueParam =
            when (mode2Value) {
                StripLightMode2ModeProtocolMap.CCT.websocket -> {
                    MapUtils.checkKeyExists(mqttStatus.state, "colorTemperature")
                    val colorTemperatureValue =
                        mqttStatus.state["colorTemperature"].toIntOrNull()?:throw IllegalStateException("colorTemperature ${mqttStatus.state["colorTemperature"]} 转 Int 失败!")
                    // Unlike the ltype variant, the converted temperature goes out as a top-level
                    // colorTemp rather than nested.
                    mapOf("colorTemp" to ctConverter(colorTemperatureValue))
                }

                StripLightMode2ModeProtocolMap.RGB.websocket -> {
                    MapUtils.checkKeyExists(mqttStatus.state, "hue")
                    MapUtils.checkKeyExists(mqttStatus.state, "saturation")
                    val hueValue = mqttStatus.state["hue"].toIntOrNull()
                        ?: throw IllegalStateException("hue ${mqttStatus.state["hue"]} 转 Int 失败!")
                    val saturationValue = mqttStatus.state["saturation"].toIntOrNull()
                        ?: throw IllegalStateException("saturation ${mqttStatus.state["saturation"]} 转 Int 失败!")
                    val rgbValue =
                        ColorUtils.hsvToRgb(ColorUtils.Hsv(hueValue, saturationValue, 100))
                    mapOf("colorR" to rgbValue.r, "colorG" to rgbValue.g, "colorB" to rgbValue.b)
                }
                // WHITE adds nothing, so the payload is only mode and bright, and
                // colorTemperature, hue and saturation are neither checked nor read.
                StripLightMode2ModeProtocolMap.WHITE.websocket -> {
                    emptyMap()
                }
                else -> throw IllegalStateException("mode $mode2Value 不在 LightMode2LTypeProtocolMap websocket 协议值范围内")
            }
        return brightnessWsKeyParam + modeValueParam
    } catch (e: Exception) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$methodName Fail: ", e)
        throw IllegalStateException("$methodName Fail: ${e.message}")
    }
}
