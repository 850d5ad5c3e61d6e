/*
 * Adapts one device type's "switch" and "bright" properties to the switch and brightness
 * functions. Reads come from getPropertyFlow and are converted into app-facing values, while
 * writes return single-key parameter maps. Brightness percentages from 0 to 100 map linearly onto
 * device values from 10 to 100 and back.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlin.math.roundToInt

class UIID36Protocol : BaseProtocol(), SwitchFunction, BrightFunction {
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? {
        return getPropertyFlow(onlineStatus, thingID, SWITCH_KEY)?.filterIsInstance<String>()
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        val currentValue = getDeviceStatusProperty(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingID), thingID, SWITCH_KEY
        )
        // Any current value other than "on", including null, yields "on".
        return if (currentValue == "on") mapOf(SWITCH_KEY to "off") else mapOf(SWITCH_KEY to "on")
    }

    private val specialBrightRange = 10 to 100

    // Maps a 0-100 percentage onto the device's brightness range
    private fun percentage2Number(value: Int): Int {
        val (min, max) = specialBrightRange
        // For example, 50 gives 50 * 90 * 0.01 + 10 = 55, and 0 gives 10.
        return (value * (max - min) * 0.01 + min).roundToInt()
    }

    // Maps a device brightness value back to a 0-100 percentage; values below the range pass through
    fun number2Percentage(value: Int): Int {
        val (min, max) = specialBrightRange
        if (value < min) return value
        // For example, 55 gives 45 / 90 * 100 = 50, and 10 gives 0.
        return ((value - min).toFloat() / (max - min) * 100).roundToInt()
    }

    override fun getBrightFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any>? {
        return getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY)?.map {
            // Non-numeric strings and other types become 0 before conversion.
            val s = when (it) {
                is Number -> it.toInt()
                is String -> it.toIntOrNull() ?: 0
                else -> 0
            }
            number2Percentage(s)
        }
    }

    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Map<String, Any> {
        // bright must be a Number, or the cast throws ClassCastException.
        return mapOf(BRIGHT_KEY to percentage2Number((bright as Number).toInt()))
    }

    companion object {
        const val SWITCH_KEY = "switch"
        const val BRIGHT_KEY = "bright"

        const val TAG = "UIID36Protocol"
    }
}
