/*
 * Exposes a device's switch, brightness and RGB color state as flows and builds command parameter
 * maps for changing them. Reads go through the inherited getPropertyFlow using the keys "on",
 * "brightness" and "color". Each command is a map holding a "capability" string and an
 * "execParams" map.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class UIID196Protocol : BaseProtocol(),SwitchFunction, BrightFunction, RGBColorLightFunction {

    companion object {
        private const val SWITCH_KEY = "on"
        private const val BRIGHT_KEY = "brightness"
        private const val COLOR_KEY = "color"
        private const val TAG = "UIID196Protocol"
    }


    /**
     * Uses the LAN property when LanOnline and the cloud property when Online; any other status or
     * a non-Boolean value gives null.
     */
    private fun getSwitchValue(thingID: String): Boolean? {
        val status = getDeviceOnlineStatusByThingId(thingID)
        val value = when (status) {
            DeviceStatusManager.OnlineStatus.LanOnline ->
                DeviceStatusManager.getLanStatusProperty(thingID, SWITCH_KEY)

            DeviceStatusManager.OnlineStatus.Online ->
                DeviceStatusManager.getStatusProperty(thingID, SWITCH_KEY)

            else -> null
        }
        return value as? Boolean
    }

    fun getDeviceOnlineStatusByThingId(thingID: String): DeviceStatusManager.OnlineStatus {
        return DeviceStatusManager.getOnlineStatus(DeviceStatusManager.getDeviceStatus(thingID))
    }

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Boolean>? {
        // Drops every emitted value that is not a Boolean, so a null or malformed "on" never
        // reaches collectors.
        return getPropertyFlow(onlineStatus, thingID, SWITCH_KEY)?.filterIsInstance<Boolean>()
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        val current = getSwitchValue(thingID)

        // Sends on=true only when the current value is exactly false; true or null sends on=false,
        // so a device whose switch state is unknown is switched off.
        return mapOf(
            "capability" to "action.devices.commands.OnOff",
            "execParams" to mapOf(
                "on" to (current == false)
            )
        )
    }


    /* -------------------- 亮度 -------------------- */

    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY)
    }

    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any> {

        // bright is passed through unchanged and thingID and extra are ignored, so range checking
        // is left to the caller.
        return mapOf(
            "capability" to "action.devices.commands.BrightnessAbsolute",
            "execParams" to mapOf(
                "brightness" to bright
            )
        )
    }



    /**
     * 安全转 Int
     */
    private fun safeToInt(value: Any?): Int? {
        // toInt truncates and out-of-range values become null, e.g. 12.9 gives 12 and 300 gives
        // null.
        return when (value) {
            is Number -> value.toInt().takeIf { it in 0..255 }
            else -> null
        }
    }

    /* -------------------- RGB 彩光 -------------------- */
    override fun getRGBFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, Any>>? {

        return getPropertyFlow(onlineStatus, thingID, COLOR_KEY)
            ?.filterIsInstance<Map<String, Any>>()
            ?.onEach {
                Log.d(TAG, "获取当前颜色: $it")
            }
            ?.map { raw ->

                val value = raw["spectrumRGB"]

                // A missing or non-numeric spectrumRGB emits an empty map instead of being
                // filtered out, so collectors must handle an empty color.
                when (value) {
                    is Number -> ColorUtils.decimalToRGB(value.toInt()).toMap()
                    else -> emptyMap()   // 兜底返回
                }
            }
    }


    /**
     * 获取设置彩光参数
     */
    override fun getChangeRGBParams(
        thingID: String,
        rgb: Map<String, Any?>
    ): Map<String, Any> {


        val r = safeToInt(rgb["r"])
        val g = safeToInt(rgb["g"])
        val b = safeToInt(rgb["b"])

        // A missing, non-numeric or out-of-range channel yields an empty map instead of a command.
        if (r == null || g == null || b == null) {
            return emptyMap()
        }

        val color = ColorUtils.rgbToDecimal(r, g, b)

        return mapOf(
            "capability" to "action.devices.commands.ColorAbsolute",
            "execParams" to mapOf("color" to mapOf("spectrumRGB" to color))
        )
    }

}
