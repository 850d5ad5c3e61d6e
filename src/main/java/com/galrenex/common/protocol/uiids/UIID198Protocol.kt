/*
 * Adapts one kind of light to the switch, brightness, colour-temperature and RGB function
 * interfaces, reading its state as flows and building command maps. Reads use the base class's
 * property flow under the "on", "brightness" and "color" keys, and the temperature and RGB flows
 * both read the same "color" map. Every command map pairs a capability name with execParams. The
 * toggle command depends on the current switch value, which is looked up in the cloud or LAN
 * status store according to the device's online state.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogHandler
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class UIID198Protocol : BaseProtocol(),
    SwitchFunction,
    BrightFunction,
    ColorTemperatureFunction,
    RGBColorLightFunction {
    companion object {
        private const val TAG = "UIID198Protocol"
        private const val SWITCH_KEY = "on"
        private const val BRIGHT_KEY = "brightness"
        private const val COLOR_KEY = "color"
    }

    /**
     * Offline and any other non-online state give null, as does a stored value that is not a
     * Boolean, so getToggleParams sees an unknown state in each of these cases.
     */
    private fun getSwitchValue(thingID: String): Boolean? {
        val status = getDeviceOnlineStatusByThingId(thingID)
        val value =
            when (status) {
                DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager.getStatusProperty(
                    thingID,
                    SWITCH_KEY
                )
                DeviceStatusManager.OnlineStatus.LanOnline -> DeviceStatusManager.getLanStatusProperty(
                    thingID,
                    SWITCH_KEY
                )
                else -> null
            }
        return if (value is Boolean) value else null
    }

    fun getDeviceOnlineStatusByThingId(thingID: String): DeviceStatusManager.OnlineStatus {
        val thingStatus = DeviceStatusManager.getDeviceStatus(thingID)
        return DeviceStatusManager.getOnlineStatus(thingStatus)
    }

    override fun getSwitchFlow(
        status: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Boolean>? {
        // filterIsInstance drops non-Boolean emissions rather than failing, so a malformed value
        // produces no emission at all.
        return super.getPropertyFlow(status, thingID, SWITCH_KEY)?.filterIsInstance()
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        val switch = getSwitchValue(thingID)
        // Turns on only when the device is known to be off; an unknown state turns it off
        return mapOf(
            "capability" to "action.devices.commands.OnOff",
            "execParams" to mapOf("on" to (switch == false))
        )
    }

    override fun getBrightFlow(
        status: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return super.getPropertyFlow(status, thingID, BRIGHT_KEY)
    }

    /**
     * The brightness value is sent as given, with no type or range check, and extra is not used.
     */
    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Map<String, Any> {
        return mapOf(
            "capability" to "action.devices.commands.BrightnessAbsolute",
            "execParams" to mapOf("brightness" to bright)
        )
    }

    // Returns the value as an Int only when it lies within 0..255
    private fun safeToInt(value: Any?): Int? {
        // A fractional number is truncated before the range check, so 12.9 gives 12, 300 gives
        // null and a String gives null.
        return (value as? Number)?.toInt()?.takeIf { it in 0..255 }
    }

    override fun getCCTFlow(
        status: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        // A "color" map without a numeric "temperature" entry emits null instead of being skipped,
        // so collectors must accept null.
        return super.getPropertyFlow(status, thingID, COLOR_KEY)
            ?.filterIsInstance<Map<String, Any?>>()?.onEach {
                Log.d(TAG, "获取当前色温：$it")
            }?.map {
                (it["temperature"] as? Number)?.let {
                    ColorUtils.yeeServerToClientCCT(it.toInt())
                }
            }
    }

    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any> {
        // A non-numeric value or one outside 0..255 returns an empty map with no capability, and
        // ColorUtils is never called.
        val temp = safeToInt(temperature) ?: return emptyMap()
        val cctYeeServer = ColorUtils.cctClientToYeeServer(temp)

        return mapOf(
            "capability" to "action.devices.commands.ColorAbsolute",
            "execParams" to mapOf(
                "color" to mapOf(
                    "temperature" to cctYeeServer
                )
            )
        )
    }

    override fun getRGBFlow(
        status: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, Any?>>? {
        // The log in also runs even when the base flow is null, because it comes before the safe
        // call.
        return super.getPropertyFlow(status, thingID, COLOR_KEY)
            .also { Log.d(TAG, "获取易来灯光颜色flow $thingID") }
            ?.filterIsInstance<Map<String, Any?>>()?.onEach {
                Log.d(TAG, "获取当前颜色: $it")
            }?.map {
                (it["spectrumRGB"] as? Number)?.let {
                    ColorUtils.decimalToRGB(it.toInt()).toMap()
                        .also {
                            Log.d(TAG, "更新易来灯光颜色 $it")
                        }
                } ?: emptyMap<String, Int?>().also {
                    Log.d(TAG, "颜色不为数字")
                }
            }
    }

    override fun getChangeRGBParams(thingID: String, rgb: Map<String, Any?>): Map<String, Any> {
        // The channels are checked in order, and the first one that fails returns an empty map.
        // For example, {"r":255,"g":"x","b":0} stops at g.
        val r = safeToInt(rgb["r"]) ?: return emptyMap()
        val g = safeToInt(rgb["g"]) ?: return emptyMap()
        val b = safeToInt(rgb["b"]) ?: return emptyMap()
        // ColorUtils packs the three channels into one number under the same spectrumRGB key that
        // getRGBFlow reads back.
        val spectrumRGB = ColorUtils.rgbToDecimal(r, g, b)
        return mapOf(
            "capability" to "action.devices.commands.ColorAbsolute",
            "execParams" to mapOf(
                "color" to mapOf("spectrumRGB" to spectrumRGB)
            )
        )
    }
}
