/*
 * Translates between a light device's status properties (switch, bright, mode, colour channels,
 * colorTemp) and the flows and command maps that the shared light functions use. Read methods take
 * per-property flows from getPropertyFlow and reshape them: they filter by type, mirror the colour
 * temperature, combine the three channels and map the numeric mode to a LightType. Write methods
 * build parameter maps, and the brightness, colour and temperature maps also carry a mode. Modes
 * 1, 2 and 3 stand for RGB, CCT and W in both directions.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class UIID137Protocol: BaseProtocol(), SwitchFunction, BrightFunction,
    MultiTypeLightFunction, ColorTemperatureFunction, RGBColorLightFunction {
    companion object {
        const val TAG = "UIID137Protocol"
        const val BRIGHT_KEY = "bright"
        const val SWITCH_KEY = "switch"
        const val MODE_KEY = "mode"
        const val R = "colorR"
        const val G = "colorG"
        const val B = "colorB"
    }

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? {
        return getPropertyFlow(onlineStatus, thingID,  SWITCH_KEY)?.filterIsInstance()

    }

    /**
     * The order CCT, RGB, W matches the tab names returned by getCustomTabNameList.
     */
    override val supportLightTypeList: List<LightType> get() {
        return listOf(LightType.CCT, LightType.RGB, LightType.W)
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {

        // Only the exact string "on" counts as open, so a missing or other value makes the toggle
        // send "on".
        val isSwitchOpen =  getDeviceStatusProperty(DeviceStatusManager.getOnlineStatusByDeviceId(thingID), thingID, SWITCH_KEY) == "on"
        return if (isSwitchOpen) {
            mapOf(
                SWITCH_KEY to "off"
            )
        } else {
            mapOf(
                SWITCH_KEY to "on"
            )

        }
    }

    /**
     * Applies the same "on"-only rule as getToggleParams, but to a card status map.
     */
    private fun getSwitchValueFromCardStatus(status: Map<String, Any>): Boolean {
        return status[SWITCH_KEY] == "on"
    }

    override fun getBrightFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any> {
        // A missing property flow becomes an empty flow, so collectors finish without emitting
        // instead of getting null.
        return (getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY) ?: emptyFlow<Any>()) as Flow<Any>
    }

    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Map<String, Any> {

        val status = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)

        val modeFromDevice =  getDeviceStatusProperty(status, thingID, MODE_KEY) as? Number

        val currentModeFromEXTRA = extra?.get("currentLightType")

        // A currentLightType in extra takes priority over the device's mode. For example, extra
        // RGB sends mode 1 even when the device reports 2. With neither, mode falls back to 3 (W).
        val mode = when (currentModeFromEXTRA) {
            LightType.RGB -> 1
            LightType.CCT -> 2
            LightType.W -> 3
            else -> modeFromDevice?.toInt() ?: 3
        }

        return mapOf(
            BRIGHT_KEY to bright,
            MODE_KEY to mode
        )
    }

    override fun getRGBFlow(onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, Any?>> {
        // A missing channel is replaced by a single null so combine can still emit. combine waits
        // for one value from every channel and then re-emits whenever any channel changes.
        val rFlow = getPropertyFlow(onlineStatus, thingID, R) ?: flowOf(null)
        val gFlow = getPropertyFlow(onlineStatus, thingID, G) ?: flowOf(null)
        val bFlow = getPropertyFlow(onlineStatus, thingID, B) ?: flowOf(null)

        return combine(rFlow, gFlow, bFlow) { r, g, b ->
            Log.d(TAG, "当前的颜色值 ${r} ${g} ${b}")
            mapOf("r" to r, "g" to g, "b" to b)
        }

    }

    override fun getCCTFlow(onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Number>? {
        // Non-numeric values are dropped, and the value is mirrored around 100, so a stored 30 is
        // reported as 70. getChangeCCTParams applies the same mirror, so the two round-trip.
        return getPropertyFlow(onlineStatus, thingID, "colorTemp")?.filterIsInstance<Number>()
            ?.map {
                100 - it.toInt()
            }
    }

    // Returns the value as Int only when it lies within 0..255.
    fun Any?.safeToInt(): Int? {
        if (this is Number) {
            // toInt truncates before the range check, so 2.7 becomes 2 and 300 becomes null.
            return this.toInt().takeIf { it in 0..255 }
        }
        return null
    }

    override fun getLightTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<LightType?> {
        val mode = getPropertyFlow(onlineStatus, thingID, MODE_KEY)?:flowOf(null)
        return mode.onEach {
            Log.d(TAG, "获取到的mode $it")
        }.map {
            // Unknown modes such as 0 or 4, non-numbers, and the single null from a missing mode
            // flow all map to null.
            when(it.safeToInt()) {
                1 -> LightType.RGB
                2 -> LightType.CCT
                3 -> LightType.W
                else -> null
            }
        }

    }

    override fun getChangeRGBParams(thingID: String, rgb: Map<String, Any?>): Map<String, Any> {
        // Each channel must be present and non-null or the !! throws. Mode 1 puts the device into
        // RGB.
        return mapOf(
            R to rgb["r"]!!,
            G to rgb["g"]!!,
            B to rgb["b"]!!,
            MODE_KEY to 1
        )
    }

    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any> {
        // The cast requires an Int. The value is mirrored, so 70 is sent as 30, and mode 2 selects
        // CCT.
        return mapOf(
            "colorTemp" to (100 - (temperature as Int)),
            MODE_KEY to 2,
        )
    }

    override fun getCustomTabNameList(): List<String?> {
        // Each name is null when no delegate is registered.
        return listOf(
            CommonUIDelegateManager.getDelegate()?.getColorTempLightTypeName(),
            CommonUIDelegateManager.getDelegate()?.getRGBColorLightTypeName(),
            CommonUIDelegateManager.getDelegate()?.getWhiteLightTypeName()
        )
    }
}
