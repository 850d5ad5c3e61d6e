/*
 * Builds state flows and command maps for a light's switch, brightness and colour temperature.
 * Reads go through DeviceStatusManager, where the device's online status decides whether the LAN
 * or the cloud property store is queried. The inherited getPropertyFlow supplies the streams. Each
 * write returns a map with a capability name and execParams, and the colour-temperature paths
 * convert values with ColorUtils in both directions.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class UIID197Protocol : BaseProtocol(),
    SwitchFunction, BrightFunction, ColorTemperatureFunction {

    companion object {
        private const val TAG = "UIID197Protocol"
        private const val SWITCH_KEY = "on"
        private const val BRIGHT_KEY = "brightness"
        private const val COLOR_KEY = "color"
    }

    /**
     * 从设备状态中获取开关状态。
     */
    private fun getSwitchValue(thingID: String) : Boolean?{
        // The status picks the store: LanOnline reads the LAN property, Online reads the cloud
        // property, and every other status yields null. The as? cast also turns a non-Boolean
        // value into null.
        return getDeviceOnlineStatusByThingId(thingID).let {
            when (it) {
                DeviceStatusManager.OnlineStatus.LanOnline -> {
                    DeviceStatusManager.getLanStatusProperty(thingID, SWITCH_KEY)
                }
                DeviceStatusManager.OnlineStatus.Online -> {
                    DeviceStatusManager.getStatusProperty(thingID, SWITCH_KEY)
                }
                else -> null
            }
        } as? Boolean
    }

    /**
     * Public helper that getSwitchValue also uses to choose which store to read.
     */
    fun getDeviceOnlineStatusByThingId(thingID: String): DeviceStatusManager.OnlineStatus {
        val deviceStatus = DeviceStatusManager.getDeviceStatus(thingID)
        return DeviceStatusManager.getOnlineStatus(deviceStatus)
    }

    override fun getSwitchFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Boolean>? {
        // Emissions that are not Boolean are dropped rather than mapped to null.
        return getPropertyFlow(onlineStatus, thingID, SWITCH_KEY)?.filterIsInstance<Boolean>()
    }

    override fun getToggleParams(thingID: String): Map<String,Any>{
        // 读取当前开关状态（局域网或云端），下发相反的状态
        val currentVal = getSwitchValue(thingID)
        // Only an explicit false turns the light on: false sends on=true, while true or an unknown
        // null state both send on=false.
        return mapOf(
            "capability" to "action.devices.commands.OnOff",
            "execParams" to mapOf(
                "on" to (currentVal == false)
            )
        )
    }

    override fun getBrightFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? {
        // Values pass through unfiltered, so collectors must handle any type or null.
        return getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY)
    }

    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any> {
        // The brightness is forwarded exactly as given, and extra is not used.
        return mapOf(
            "capability" to "action.devices.commands.BrightnessAbsolute",
            "execParams" to mapOf(
                "brightness" to bright
            )
        )
    }

    private fun safeToInt(value: Any): Int? {
        return when (value) {
            is Number -> {
                val intValue = value.toInt()
                // The value is truncated and then range-checked: 255.9 becomes 255, while 256 or
                // -1 give null.
                if (intValue < 256 && intValue >= 0) intValue else null
            }
            else -> null
        }
    }

    override fun getCCTFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? {
        return getPropertyFlow(onlineStatus, thingID, COLOR_KEY)
            ?.filterIsInstance<Map<String, Any>>()
            ?.onEach { Log.d(TAG, "获取当前色温：" + it) }
            ?.map {
                // A missing or non-numeric temperature emits null instead of skipping the item.
                when (val temperatureValue = it["temperature"]) {
                    is Number -> ColorUtils.yeeServerToClientCCT(temperatureValue.toInt())
                    else -> null
                }
            }
    }

    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any> {
        // Invalid input returns an empty map, so callers get no capability key rather than an
        // exception.
        val client2yee = safeToInt(temperature) ?: return mapOf()
        val yeeMap = ColorUtils.cctClientToYeeServer(client2yee)
        return mapOf(
            "capability" to "action.devices.commands.ColorAbsolute",
            "execParams" to mapOf(
                "color" to mapOf(
                    "temperature" to yeeMap
                )
            )
        )
    }
}
