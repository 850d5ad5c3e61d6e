/*
 * Turns one light device's stored properties into UI flows and builds the property maps sent back
 * to it. Switch and brightness each read a single property. RGB and colour temperature both read
 * the same three colour components, and the light-type property decides which of the two flows
 * gets real data. Colour temperature has no property of its own: it is the position of the current
 * colour in the lightColorTemperatures table, scaled to a percentage, and setting it reverses that
 * lookup. Every colour command also sends mode 1 and a light type, so setting a colour switches
 * the device into that mode.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.config.lightColorTemperatures
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class UIID59Protocol : BaseProtocol(),
    SwitchFunction,
    BrightFunction,
    MultiTypeLightFunction,
    ColorTemperatureFunction,
    RGBColorLightFunction{
    companion object{
        const val TAG = "UIID59Protocol"
        const val SWITCH_KEY = "switch"
        const val BRIGHT_KEY = "bright"
        const val MODE_KEY = "mode"
        const val R = "colorR"
        const val G = "colorG"
        const val B = "colorB"
        const val LIGHT_TYPE = "light_type"


    }
    /**
     * 开关
     */
    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ) = getPropertyFlow(onlineStatus,thingID, SWITCH_KEY)

    /**
     * 根据当前状态，获取开关指令
     *
     * @param thingID 设备ID
     * @return 开关指令
     */
    override fun getToggleParams(thingID: String): Map<String, Any> {
        val status = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        val switchStatus = getDeviceStatusProperty(status,thingID, SWITCH_KEY)
        // Any value other than exactly "on", including null when the property is missing, produces
        // an "on" command.
        return if (switchStatus == "on") {
            // 当前是开状态，执行关操作
            mapOf(SWITCH_KEY to "off")
        } else {
            // 当前是关状态，执行开操作
            mapOf(SWITCH_KEY to "on")
        }
    }

    /**
     * 亮度
     */
    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ) = getPropertyFlow(onlineStatus,thingID, BRIGHT_KEY)



    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any> {
        // 获取设备状态
        val deviceStatus: Map<String, Any>? = DeviceStatusManager.getDeviceStatus(thingID)?.let { status ->
            when {
                // LAN status is preferred over cloud status when both are online.
                status.lanOnline -> status.lanStatus
                status.isOnline -> status.status
                else -> null
            }
        }

        // 验证设备状态是否存在
        if (deviceStatus == null) {
            // An unknown or offline device gets an empty map, so no brightness command is built.
            return emptyMap()
        }

        // 获取mode参数，提供默认值
        val mode = deviceStatus[MODE_KEY] ?: 1

        return mapOf(
            BRIGHT_KEY to bright,
            MODE_KEY to mode
        )
    }

    /**
     * RGB值（组合颜色分量）
     */
    fun getRGBValueFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, Any?>>? {
        // If any one component's flow is unavailable, there is no RGB flow at all.
        val rFlow = getPropertyFlow(onlineStatus, thingID, R) ?: return null
        val gFlow = getPropertyFlow(onlineStatus, thingID, G) ?: return null
        val bFlow = getPropertyFlow(onlineStatus, thingID, B) ?: return null

        Log.d(TAG, "getCCTFlow lightType start")
        // combine waits until each of the three flows has emitted once, then emits on every later
        // change. The values are passed through raw and unchecked.
        return combine(rFlow, gFlow, bFlow) { r, g, b ->
            mapOf("r" to r, "g" to g, "b" to b)
        }
    }
    /**
     * RGB模式数据
     */
    override fun getRGBFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, Any?>>? {
        val rgbFlow = getRGBValueFlow(onlineStatus, thingID) ?: return null
        val lightTypeFlow = getLightTypeFlow(onlineStatus, thingID) ?: return null

        Log.d(TAG, "getCCTFlow lightType start")
        // A null light type (an unrecognised value) is not treated as CCT, so RGB data is still
        // emitted for it.
        return combine(rgbFlow, lightTypeFlow) { rgbMap, lightType ->
            if (lightType == LightType.CCT) {
                Log.d(TAG, "Not in RGB mode (lightType=$lightType)")
                return@combine emptyMap()
            }

            val r = rgbMap["r"]?.safeToInt()
            val g = rgbMap["g"]?.safeToInt()
            val b = rgbMap["b"]?.safeToInt()

            if (r == null || g == null || b == null) {
                Log.w(TAG, "Invalid RGB components (r=$r, g=$g, b=$b)")
                return@combine emptyMap()
            }

            mapOf("r" to r, "g" to g, "b" to b)
        }
    }

    /**
     * Only these two types are offered for switching between.
     */
    override val supportLightTypeList: List<LightType> get() {
        return listOf(LightType.CCT,LightType.RGB)
    }

    /**
     * 安全类型转换扩展
     */
    private fun Any.safeToInt(): Int? = (this as? Number)?.toInt()?.takeIf { it in 0..255 }
    /**
     * 可解析的白光色温数据
     */
    override fun getCCTFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Int?>? {
        val rgbFlow = getRGBValueFlow(onlineStatus, thingID) ?: return null
        val lightTypeFlow = getLightTypeFlow(onlineStatus, thingID) ?: return null

        Log.d(TAG, "getCCTFlow lightType start")
        // As in getRGBFlow, a null light type gets past the mode check below.
        return combine(rgbFlow, lightTypeFlow) { rgbMap, lightType ->
            Log.d(TAG, "getCCTFlow: $lightType")
            if (lightType == LightType.RGB) {
               Log.d(TAG, "Not in white light mode (lightType=$lightType)")
                return@combine null
            }

            if (rgbMap.isEmpty()) {
                Log.w(TAG, "Empty RGB data")
                return@combine null
            }

            val r = rgbMap["r"]?.safeToInt()
            val g = rgbMap["g"]?.safeToInt()
            val b = rgbMap["b"]?.safeToInt()

            if (r == null || g == null || b == null) {
                Log.w(TAG, "Invalid RGB components (r=$r, g=$g, b=$b)")
                return@combine null
            }

            // The table lookup below needs an exact string match against this hex.
            val hex = ColorUtils.rgbToHex(r, g, b).apply {
                Log.d(TAG, "Calculated HEX: $this")
            }

            (lightColorTemperatures.indexOf(hex)
                .takeIf { it != -1 }
                ?.let { (((it + 1) / lightColorTemperatures.size.toDouble()) * 100).toInt() }
                ?.apply { Log.d(TAG, "Converted CT value: $this") }
                ?: run {
                    Log.e(TAG, "HEX value not found in temperature table: $hex")
                    null
                })
        }
    }

    /**
     * 灯类型：1 为RGB，2 为白光，无该属性时默认白光
     */
    override fun getLightTypeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<LightType?> {
        // Only an Int 1 or 2 matches. A Long, a String such as "1" or any other value maps to
        // null. When no property flow exists, a constant CCT is emitted.
        return getPropertyFlow(onlineStatus, thingID, LIGHT_TYPE)
            ?.map {
                when(it){
                    1 -> LightType.RGB
                    2 -> LightType.CCT
                    else -> null
                }
            } ?: flowOf(LightType.CCT)
    }

    /**
     * All three keys must be present and non-null, or !! throws. Light type 1 puts the device into
     * RGB mode.
     */
    override fun getChangeRGBParams(thingID: String, rgb: Map<String, Any?>): Map<String, Any> {
        return mapOf(
            R to rgb["r"]!!,
            G to rgb["g"]!!,
            B to rgb["b"]!!,
            MODE_KEY to 1,
            LIGHT_TYPE to 1
        )
    }

    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any> {
        // 将色温百分比换算为色温表中的颜色
        val colorHex = (temperature as Int).run {
            // temperature must be an Int, or the cast throws. It must also lie in 0..100 for the
            // index to be valid. For n=10 and 50, (9*0.5) = 4.5 truncates to index 4, which
            // getCCTFlow reads back as (4+1)/10*100 = 50. An input of 55 also gives index 4 and
            // reads back as 50.
            val index = ((lightColorTemperatures.size - 1) * (this / 100f)).toInt()
            lightColorTemperatures[index]
        }
        // A hex that cannot be parsed is sent as black (0, 0, 0).
        val triple = ColorUtils.hexToRgb(colorHex) ?: Triple(0,0,0)
        // Light type 2 puts the device into white-light (CCT) mode.
        return mapOf(
            R to triple.first,
            G to triple.second,
            B to triple.third,
            MODE_KEY to 1,
            LIGHT_TYPE to 2
        )
    }

}
