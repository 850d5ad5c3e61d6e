/*
 * Maps a light with two color modes, white (CCT) and colored (RGB), onto the device's status
 * properties. The read side builds flows from getPropertyFlow to derive the current light type,
 * brightness and RGB color. The write side uses the getChange*Params methods to build parameter
 * maps, adding a colorMode switch whenever the stored mode differs from the target. isColoredFlow
 * is shared state: emissions of getLightTypeFlow and calls to changeLightType set it, and
 * getChangeBrightParams reads it, so brightness writes follow whichever mode was last observed or
 * chosen.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Desc: UIID3258协议
 *
 */
class UIID3258Protocol: UIID1258Protocol(), MultiTypeLightFunction, ColorTemperatureFunction, RGBColorLightFunction {

    companion object{
        private const val BRIGHT_KEY = "brightness"
        private const val CCT_BRIGHT_KEY = "cctBrightness"
        private const val RGB_BRIGHT_KEY = "rgbBrightness"
        private const val COLOR_MODE = "colorMode"
        private const val SAT_KEY = "saturation"
        private const val HUB_KYE = "hue"
    }

    @Suppress("PropertyName")
    internal val isColoredFlow = MutableStateFlow(false)

    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // flatMapLatest drops the old brightness subscription when the mode changes, and a null
        // type falls to cctBrightness. combine emits only after both flows have emitted, and
        // prefers the mode-specific value: if rgbBrightness is null and brightness is 60, the
        // result is 60.
        return (getLightTypeFlow(onlineStatus, thingID) ?: flowOf(null)).flatMapLatest { lightType ->
            val bright = if (lightType == LightType.RGB) RGB_BRIGHT_KEY else CCT_BRIGHT_KEY
            val brightFlow = getPropertyFlow(onlineStatus, thingID, bright) ?: flowOf(null)
            val brightFlow2 = getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY) ?: flowOf(null)
            brightFlow.combine(brightFlow2){ t1, t2 ->
                t1 ?: t2
            }
        }
    }


    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any?> {
        // The value is truncated, then range-checked. For example, 42.9 becomes 42, while 150 or a
        // string returns an empty map, so nothing is sent.
        val colorTemp = if (temperature is Number){
            temperature.toInt().takeIf { it in 0..100 }
        } else {
            null
        } ?: return emptyMap()

        // colorMode is added only when the stored mode is not already "cct", so changing the
        // temperature also pulls an RGB light back to white.
        val colorModeParams = if (DeviceStatusManager.getStatusProperty(thingID, COLOR_MODE) != "cct"){
            mapOf(
                COLOR_MODE to "cct"
            )
        } else {
            emptyMap()
        }

        return colorModeParams + mapOf(
            "colorTemp" to colorTemp
        )
    }

    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Map<String, Any?> {
        val colorMode = DeviceStatusManager.getStatusProperty(thingID, COLOR_MODE)
        // The mode comes from isColoredFlow, not from the stored colorMode. If the stored mode is
        // "rgb" and the flag is false, the result is colorMode "cct" plus cctBrightness.
        val colorModeParams = if (colorMode != "cct" && !isColoredFlow.value){
            mapOf(
                COLOR_MODE to "cct"
            )
        } else if (colorMode != "rgb" && isColoredFlow.value) {
            mapOf(
                COLOR_MODE to "rgb"
            )
        } else {
            emptyMap()
        }

        val brightParams = if (isColoredFlow.value) {
            mapOf(
                RGB_BRIGHT_KEY to bright
            )
        } else {
            mapOf(
                CCT_BRIGHT_KEY to bright
            )
        }

        return colorModeParams + brightParams
    }

    override fun getRGBFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, Any>> {
        // A missing property becomes 0. Hue is wrapped and saturation clamped before the
        // HSV-to-RGB conversion.
        val hue = getPropertyFlow(onlineStatus, thingID, HUB_KYE)?.map { it.toHue() ?: 0 } ?: flowOf(0)
        val sat = getPropertyFlow(onlineStatus, thingID, SAT_KEY)?.map { it.toSaturation() ?: 0 } ?: flowOf(0)

        return hue.combine(sat){ t1, t2 ->
            val rgb = ColorUtils.hsvToRgb(t1, t2)
            return@combine mapOf(
                "r" to rgb.r,
                "g" to rgb.g,
                "b" to rgb.b
            )
        }
    }

    override fun getChangeRGBParams(thingID: String, rgb: Map<String, Any?>): Map<String, Any?> {
        // r, g and b must be present Ints. Any other value makes the cast throw instead of
        // returning a map.
        val hsv = ColorUtils.rgbToHsv(rgb["r"] as Int, rgb["g"] as Int, rgb["b"] as Int)
        val colorModeParams = if (DeviceStatusManager.getStatusProperty(thingID, COLOR_MODE) != "rgb"){
            mapOf(
                COLOR_MODE to "rgb"
            )
        } else {
            emptyMap()
        }

        return colorModeParams + mapOf(
            HUB_KYE to hsv.h,
            SAT_KEY to hsv.s
        )
    }

    override fun getLightTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<LightType?> {
        // Each emission also writes isColoredFlow, so collecting this flow, directly or through
        // getBrightFlow, keeps brightness writes in step with the device. An unknown or missing
        // mode resets the flag to false.
        return (getPropertyFlow(onlineStatus, thingID, COLOR_MODE) ?: flowOf(null))
            .map {
                return@map when(it){
                    "cct" -> {
                        isColoredFlow.value = false
                        LightType.CCT
                    }
                    "rgb" -> {
                        isColoredFlow.value = true
                        LightType.RGB
                    }
                    else -> {
                        isColoredFlow.value = false
                        null
                    }
                }
            }
    }

    override val supportLightTypeList: List<LightType> get() {
        return listOf(
            LightType.CCT,
            LightType.RGB
        )
    }

    /**
     * Only CCT and RGB change the flag; any other type leaves it as it is.
     */
    override fun changeLightType(lightType: LightType) {
        when(lightType){
            LightType.CCT -> {
                isColoredFlow.value = false
            }
            LightType.RGB -> {
                isColoredFlow.value = true
            }
            else -> {

            }
        }
    }

    override fun getChangeLightTypeParam(lightType: LightType, thingID: String): Map<String, Any?>? {
        // Returns a full snapshot that turns the light on and replays the stored values for the
        // target mode. Brightness falls back to the generic brightness and then to 100, while
        // color values fall back to 0. Unsupported types give null.
        return when(lightType){
            LightType.CCT -> {
                val colorTemp = DeviceStatusManager.getStatusProperty(thingID, "colorTemp") ?: 0
                val cctBright = DeviceStatusManager.getStatusProperty(thingID, CCT_BRIGHT_KEY) ?: DeviceStatusManager.getStatusProperty(thingID, BRIGHT_KEY) ?: 100
                mapOf(
                    "switch" to "on",
                    COLOR_MODE to "cct",
                    "colorTemp" to colorTemp,
                    CCT_BRIGHT_KEY to cctBright
                )
            }
            LightType.RGB -> {
                val hue = DeviceStatusManager.getStatusProperty(thingID, HUB_KYE) ?: 0
                val sat = DeviceStatusManager.getStatusProperty(thingID, SAT_KEY) ?: 0
                val rgbBright = DeviceStatusManager.getStatusProperty(thingID, RGB_BRIGHT_KEY) ?: DeviceStatusManager.getStatusProperty(thingID, BRIGHT_KEY) ?: 100
                mapOf(
                    "switch" to "on",
                    COLOR_MODE to "rgb",
                    HUB_KYE to hue,
                    SAT_KEY to sat,
                    RGB_BRIGHT_KEY to rgbBright
                )
            }
            else -> null
        }
    }

    /**
     * Wraps any integer into 0..359. For example, -30 gives ((-30 % 360) + 360) % 360 = 330, and
     * 725 gives 5. A non-number gives null.
     */
    private fun Any?.toHue() = if (this is Number){
        val hue = this.toInt()
        ((hue % 360) + 360) % 360
    } else {
        null
    }

    /**
     * Clamps to 0..100, so 150 gives 100 and -5 gives 0. A non-number gives null.
     */
    private fun Any?.toSaturation() = if (this is Number){
        this.toInt().coerceIn(0, 100)
    } else {
        null
    }

}
