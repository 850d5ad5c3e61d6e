/*
 * Turns one light device's status properties into flows for the UI and builds the parameter maps
 * that change the device. Reads go through getPropertyFlow with the same property keys that the
 * change-parameter maps write. The mode property ties them together: 1 is RGB, 2 is CCT and 3 is
 * white, in both the light-type flow and every colour or brightness command. Colour temperature is
 * mirrored around 100 both on reading and on writing.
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
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class UIID173Protocol : BaseProtocol(),
    SwitchFunction, BrightFunction, MultiTypeLightFunction, ColorTemperatureFunction,
    RGBColorLightFunction {

    companion object {
        private const val TAG = "UIID173Protocol"
        private const val SWITCH_KEY = "switch"
        private const val BRIGHT_KEY = "bright"
        private const val MODE_KEY = "mode"

        // RGB颜色值
        private const val R = "colorR"
        private const val G = "colorG"
        private const val B = "colorB"
    }

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String>? =
        getPropertyFlow(
            onlineStatus,
            thingID,
            SWITCH_KEY
        )?.filterIsInstance<String>()

    /**
     * The order CCT, RGB, W is the same as the order of the tab names in getCustomTabNameList.
     */
    override val supportLightTypeList: List<LightType> get() =
        listOf(
            LightType.CCT,
            LightType.RGB,
            LightType.W
        )

    override fun getToggleParams(thingID: String): Map<String, Any> =
        DeviceStatusManager.getDeviceStatus(thingID)?.let {
            // LAN status is used first when the device is LAN-online, and cloud status only when
            // it is online. If neither holds, the result is null and the method returns an empty
            // map.
            val status = if (it.lanOnline) it.lanStatus else if (it.isOnline) it.status else null
            // Only a stored value of exactly "on" gives "off". A missing or any other value gives
            // "on".
            status?.let { mapOf(SWITCH_KEY to if (it.getSwitchValueFromCardStatus()) "off" else "on") }
        } ?: emptyMap()

    private fun Map<String, Any?>.getSwitchValueFromCardStatus(): Boolean =
        this[SWITCH_KEY] == "on"

    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? = getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY)

    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Map<String, Any> {
        // 获取当前灯光类型
        val currentLightType = extra?.get("currentLightType") as? LightType
        // 获取当前设备的灯光模式
        val currentMode = (getDeviceStatusProperty(DeviceStatusManager.getOnlineStatusByDeviceId(thingID),thingID, MODE_KEY) as? Number)?.toInt() ?: 3

        // 确定mode值：RGB=1, CCT=2, W=3
        val mode = when (currentLightType) {
            LightType.RGB -> 1
            LightType.CCT -> 2
            LightType.W -> 3
            else -> currentMode // 如果无法确定当前类型，使用设备当前模式
        }

        // Mode goes out with every brightness change. For example, RGB with bright 50 gives
        // {bright=50, mode=1}.
        return mapOf(BRIGHT_KEY to bright, MODE_KEY to mode)
    }
    override fun getRGBFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*,Any?>> = combine(
        getPropertyFlow(onlineStatus, thingID, key = R) ?: flowOf(null),
        getPropertyFlow(onlineStatus, thingID, G) ?: flowOf(null),
        getPropertyFlow(onlineStatus, thingID, B) ?: flowOf(null)
    ){ r,g,b->

        Log.d(TAG,"当前的颜色值 $r $g $b")
        mapOf("r" to r,"g" to g,"b" to b)
    }

    override fun getCCTFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Number>? =
        getPropertyFlow(
            onlineStatus,
            thingID,
            key = "colorTemp"
        )?.filterIsInstance<Number>()?.map {
            // Non-Number values are dropped by filterIsInstance. A device colorTemp of 30 shows as
            // 70.
            100-it.toInt()
        }

    /**
     * Accepts only Numbers whose truncated value is in 0..255. For example, 2.7 gives 2, while 300
     * or a String gives null.
     */
    private fun safeToInt(value: Any?): Int? {
        return when {
            value is Number -> {
                val intValue = value.toInt()
                if (intValue in 0..255) intValue else null
            }
            else -> null
        }
    }

    // 获取灯光的类型
    override fun getLightTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<LightType?> = (getPropertyFlow(onlineStatus,thingID, MODE_KEY)
        ?: flowOf(null))
            .onEach {
                Log.d(TAG,"获取到的mode $it")
            }
            .map {
                // Any mode outside 1..3, a non-number or a null gives a null light type.
                when(safeToInt(it)){
                1,->LightType.RGB
                2,->LightType.CCT
                3,->LightType.W
                else->null
            }
    }

    override fun getChangeRGBParams(
        thingID: String,
        rgb: Map<String, Any?>,
    ): Map<String, Any> {

        // Throws if any of r, g or b is missing or null. The map also switches the device to mode
        // 1.
        return mapOf(
            R to rgb["r"]!!,
            G to rgb["g"]!!,
            B to rgb["b"]!!,
            MODE_KEY to 1,
        )
    }

    /**
     * The temperature must be an Int, or the cast throws. A UI value of 70 is sent as colorTemp 30
     * with mode 2.
     */
    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any> {
        return mapOf(
            "colorTemp" to 100 - (temperature as Int),
            MODE_KEY to 2
        )
    }

    /**
     * An entry is null when no delegate is returned.
     */
    override fun getCustomTabNameList(): List<String?> =
        listOf(
            CommonUIDelegateManager.getDelegate()?.getColorTempLightTypeName(),
            CommonUIDelegateManager.getDelegate()?.getRGBColorLightTypeName(),
            CommonUIDelegateManager.getDelegate()?.getWhiteLightTypeName(),
        )
}
