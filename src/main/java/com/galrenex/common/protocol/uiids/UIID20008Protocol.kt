/*
 * Models a light with separate white (CCT) and colour (RGB) brightness, where the colour is stored
 * as hue and saturation. Brightness and colour flows each merge two property flows. When a
 * property flow is unavailable, a flow of one null is used, so combine can still emit. Outgoing
 * commands write both brightness keys together and convert RGB input to hue and saturation through
 * ColorUtils, always carrying the current switch value or "on". The light-type flow reports no
 * type.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

class UIID20008Protocol : UIID20007Protocol(), MultiTypeLightFunction, ColorTemperatureFunction, RGBColorLightFunction {

    companion object {

        private const val TAG = "UIID20008Protocol"

        private const val RGB_BRIGHTNESS_KEY = "rgbBrightness"
        private const val HUE_KEY = "hue"
        private const val SATURATION_KEY = "saturation"
        private const val CCT_BRIGHTNESS_KEY = "cctBrightness"
    }

    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // combine emits only after every input has emitted once, so a missing property flow is
        // replaced with flowOf(null) to keep the combined flow alive.
        val cctBrightnessFlow = getPropertyFlow(onlineStatus, thingID, CCT_BRIGHTNESS_KEY) ?: flowOf(null)
        val rgbBrightnessFlow = getPropertyFlow(onlineStatus, thingID, RGB_BRIGHTNESS_KEY) ?: flowOf(null)

        // CCT brightness is chosen only when it is an Int, otherwise the RGB value passes through
        // as is, e.g. cct=50, rgb=80 gives 50, and cct=null, rgb=80 gives 80.
        return combine(cctBrightnessFlow, rgbBrightnessFlow) { cct, rgb ->
            if (cct is Int) cct else rgb
        }
    }

    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any> {
        val switchValue = getSwitchValue(thingID) ?: "on"
        val brightnessValue = safeToInt(bright)
        // The same level is written to both brightness keys, so a change keeps CCT and RGB
        // brightness equal.
        return if (brightnessValue != null) {
            mapOf(
                SWITCH_KEY to switchValue,
                CCT_BRIGHTNESS_KEY to brightnessValue,
                RGB_BRIGHTNESS_KEY to brightnessValue
            )
        } else {
            mapOf<String, Any>()
        }
    }

    /**
     * 获取RGB值
     */
    override fun getRGBFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>> {
        val hueFlow = getPropertyFlow(onlineStatus, thingID, HUE_KEY) ?: flowOf(null)
        val saturationFlow = getPropertyFlow(onlineStatus, thingID, SATURATION_KEY) ?: flowOf(null)

        // Hue and saturation must both pass the 0..255 check; a hue of 300, for example, makes the
        // flow emit an empty map.
        return combine(hueFlow, saturationFlow) { hue, saturation ->
            val hueInt = safeToInt(hue)
            val satInt = safeToInt(saturation)
            if (hueInt != null && satInt != null) {
                // The third argument is always 122, so the emitted colour varies only with hue and
                // saturation.
                val color = ColorUtils.hsvToRgb(hueInt, satInt, 122)
                color.toMap()
            } else {
                emptyMap<String, Int>()
            }
        }
    }

    /**
     * 修改RGB值
     */
    override fun getChangeRGBParams(thingID: String, rgb: Map<String, Any?>): Map<String, Any> {
        // Channels are read from keys "r", "g" and "b"; any missing, non-numeric or out-of-range
        // channel yields an empty map.
        val rValue = safeToInt(rgb["r"])
        val gValue = safeToInt(rgb["g"])
        val bValue = safeToInt(rgb["b"])

        return if (rValue != null && gValue != null && bValue != null) {
            val hsvData = ColorUtils.rgbToHsv(rValue, gValue, bValue)
            // Only the first two components of the conversion are sent, so a colour change carries
            // no brightness key.
            val (hue, saturation) = hsvData
            val switchValue = getSwitchValue(thingID) ?: "on"

            mapOf(
                SWITCH_KEY to switchValue,
                HUE_KEY to hue,
                SATURATION_KEY to saturation,
            )
        } else {
            mapOf<String, Any>()
        }
    }

    /**
     * 获取可用的灯类型
     */
    override val supportLightTypeList: List<LightType> get() {
        // Fixed for this protocol; it does not depend on the device or its status.
        return listOf(LightType.CCT, LightType.RGB)
    }

    override fun getLightTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<LightType?> {
        // Always emits a single null, so callers never get a current light type from this
        // protocol.
        return flowOf(null)
    }
}
