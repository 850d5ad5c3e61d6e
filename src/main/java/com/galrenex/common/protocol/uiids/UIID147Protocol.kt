/*
 * Translates between the app's light model and a device that reports colour as hue and saturation,
 * plus a colormode field. On the read side, both flows come from getDeviceStateFlow: getRGBFlow
 * turns the device's hue and sat into r/g/b, and getLightTypeFlow turns colormode into RGB or CCT.
 * On the write side, getChangeRGBParams converts r/g/b into device hue and sat. transformWs2Hue
 * rebuilds a whole switch/ltype command into an on flag plus hue, sat, brightness or colour
 * temperature params. Light-type switching and tab names come unchanged from
 * MultiTypeLightFunction's defaults.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.HueTransformFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UIID147Protocol: UIID145Protocol(), MultiTypeLightFunction, ColorTemperatureFunction,
    RGBColorLightFunction, HueTransformFunction {
    /**
     * Each conversion pairs a device range (hue 0..0xFFFF, sat 0..0xFE) with a UI range (hue
     * 0..360 degrees, sat 0..100 percent).
     */
    companion object {
        private const val HUB_KYE = "hue"
        private const val SAT_KEY = "sat"
        private const val XY_KEY = "xy"
        private const val MIN_HUE = 0
        private const val MAX_HUE = 0xFFFF
        private const val MIN_SAT = 0x0
        private const val MAX_SAT = 0xFE
        private const val MIN_HUE_ANGLE = 0
        private const val MAX_HUE_ANGLE = 360
        private const val MIN_SAT_PERCENT = 0
        private const val MAX_SAT_PERCENT = 100
    }

    /**
     * Each of these three overrides calls the MultiTypeLightFunction default explicitly, so this
     * class uses that interface's behaviour for light-type switching and tab names.
     */
    override fun changeLightType(type: LightType) {
        super<MultiTypeLightFunction>.changeLightType(type)
    }

    override fun getChangeLightTypeParam(type: LightType, thingID: String): Map<String, Any?>? {
        return super<MultiTypeLightFunction>.getChangeLightTypeParam(type, thingID)
    }

    override fun getCustomTabNameList(): List<String?>? {
        return super<MultiTypeLightFunction>.getCustomTabNameList()
    }

    override fun getRGBFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, Any?>?>? {
        // When there is no state flow for this device, the method returns null instead of a flow.
        val flow = getDeviceStateFlow(onlineStatus, thingID)
        if (flow != null) {
            // Device reports hue in 0..65535 and sat in 0..254; convert back to degrees/percent before RGB
            return flow.map { value ->
                val h = (value?.get(HUB_KYE) as? Number)?.let { hue ->
                    mapValueToOldRange(
                        hue.toInt(), MIN_HUE_ANGLE to MAX_HUE_ANGLE, MIN_HUE to MAX_HUE
                    )
                } ?: 0
                // A missing hue falls back to 0 degrees and a missing saturation to 100 percent,
                // so a state without colour keys still yields an r/g/b map.
                val s = (value?.get(SAT_KEY) as? Number)?.let { sat ->
                    mapValueToOldRange(
                        sat.toInt(), MIN_SAT_PERCENT to MAX_SAT_PERCENT, MIN_SAT to MAX_SAT
                    )
                } ?: MAX_SAT_PERCENT

                val rgb = ColorUtils.hsvToRgb(h, s)
                mapOf("r" to rgb.r, "g" to rgb.g, "b" to rgb.b)
            }
        }
        return null
    }

    override fun getChangeRGBParams(thingID: String, rgb: Map<String, Any?>): Map<String, Any?> {
        // The r, g and b entries must already be Int values, so callers convert them first, as
        // transformWs2Hue does.
        val hsv = ColorUtils.rgbToHsv(rgb["r"] as Int, rgb["g"] as Int, rgb["b"] as Int)
        return mapOf(
            HUB_KYE to mapValueToRange(
                hsv.h, MIN_HUE_ANGLE to MAX_HUE_ANGLE, MIN_HUE to MAX_HUE
            ),
            SAT_KEY to mapValueToRange(
                hsv.s, MIN_SAT_PERCENT to MAX_SAT_PERCENT, MIN_SAT to MAX_SAT
            )
        )
    }

    fun colorModeToLightType(colorMode: String?): LightType? {
        return when (colorMode) {
            "hs" -> LightType.RGB
            "ct" -> LightType.CCT
            else -> null
        }
    }

    override fun getLightTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<LightType?>? {
        val flow = getDeviceStateFlow(onlineStatus, thingID)
        if (flow != null) {
            // A missing colormode becomes the string "null" through toString, so it maps to null
            // like any value other than "hs" or "ct".
            return flow.map { value ->
                colorModeToLightType(value?.get("colormode").toString())
            }
        }
        return null
    }

    /**
     * These are the only two types this device can be switched between.
     */
    override val supportLightTypeList: List<LightType> get() {
        return listOf(LightType.CCT, LightType.RGB)
    }

    /**
     * Builds device params from a command map. For example, {"switch":"off"} returns only {"on":
     * false}, and no other keys are read.
     */
    override fun transformWs2Hue(command: Map<String, Any?>): Map<String, Any?> {
        val power = command["switch"]
        // Only a Boolean false or a String other than "on" turns the light off. A missing switch
        // or a value of any other type counts as on.
        val isPower = !(
                (power is Boolean && !power) ||
                (power is String && power != "on")
        )
        if (!isPower) {
            return mapOf("on" to false)
        }

        val ltype = command["ltype"] as? String
        val params = mutableMapOf<String, Any?>("on" to true)
        if (ltype == "color") {
            // Reads the nested map under "color". Missing channels default to 0, and numbers are
            // truncated to Int so that getChangeRGBParams can cast them.
            val colorParams = (command[ltype] ?: command["color"]) as? Map<*, *>
            if (colorParams != null) {
                val r = (colorParams["r"] as? Number)?.toInt() ?: 0
                val g = (colorParams["g"] as? Number)?.toInt() ?: 0
                val b = (colorParams["b"] as? Number)?.toInt() ?: 0
                params.putAll(getChangeRGBParams("", mapOf("r" to r, "g" to g, "b" to b)))
                (colorParams["br"] as? Number)?.toInt()?.let {
                    // Brightness params are merged after the colour params, and only when br is a
                    // number.
                    params.putAll(getChangeBrightParams("", it))
                }
            }
        } else if (ltype == "white") {
            val colorParams = (command[ltype] ?: command["white"]) as? Map<*, *>
            if (colorParams != null) {
                (colorParams["ct"] as? Number)?.let {
                    // For white, ct and br are each optional, so a command with neither sends only
                    // on=true.
                    params.putAll(getChangeCCTParams("", it.toInt()))
                }
                (colorParams["br"] as? Number)?.toInt()?.let {
                    params.putAll(getChangeBrightParams("", it))
                }
            }
        } else {
            // Any other ltype copies its nested map, so {"ltype":"scene","scene":{"id":3.0}} gives
            // {"on":true,"id":3}. Entries with null values or non-String keys are dropped, and a
            // missing or non-map entry adds nothing.
            val colorParams = (command[ltype] ?: emptyMap<String, Any?>()) as? Map<*, *>
            colorParams?.entries?.forEach { (k, v) ->
                if (k is String && v != null) {
                    params[k] = if(v is Number) v.toInt() else v
                }
            }
        }
        return params
    }
}
