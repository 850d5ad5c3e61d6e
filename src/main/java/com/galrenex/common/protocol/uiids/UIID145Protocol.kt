/*
 * Presents a light as switch, colour-temperature and brightness functions by reading its "state"
 * map from DeviceStatusManager. It converts between 0–100 UI values and the device's own units.
 * The flow getters emit only while the device is online, and each param builder returns a one-key
 * map. transformWs2Hue turns an incoming command into a device parameter map, reusing the
 * colour-temperature and brightness builders for the "white" light type.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.HueTransformFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class UIID145Protocol : BaseProtocol(), SwitchFunction, ColorTemperatureFunction, BrightFunction, HueTransformFunction {

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? {
        return getDeviceStateFlow(onlineStatus, thingID)?.map { state ->
            Log.d(TAG, "getSwitchFlow call, state: $state")
            // A missing state, a missing key or any value other than Boolean true all report
            // "off".
            if ((state?.get(SWITCH_KEY) == true)) "on" else "off"
        }
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        getDeviceState(thingID).let { state ->
            Log.d(TAG, "getToggleParams call, state: $state")
            val checked = state?.get(SWITCH_KEY) == true
            // Reads a one-off snapshot rather than the flow, so an unknown state counts as off and
            // the toggle sends on=true.
            return mapOf(SWITCH_KEY to !checked)
        }
    }

    override fun getCCTFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? = getDeviceStateFlow(onlineStatus, thingID)?.map { state ->
        Log.d(TAG, "getCCTFlow call, state: $state")
        (state?.get(CCT_KEY) as? Number)?.toInt()?.let {
            // The UI range runs from 100 down to 0, so the scale is inverted: ct 153 gives 100 and
            // ct 500 gives 0. For example, ct 240 gives 100 − 87/347·100 ≈ 74.9, which rounds to
            // 75.
            mapValueToOldRange(it, 100 to 0, CCT_MIN to CCT_MAX)
        }
    }

    /**
     * The inverse of getCCTFlow: 75 maps to 153 + 0.25·347 = 239.75, which rounds to 240. A
     * non-Int temperature throws ClassCastException.
     */
    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any> = mapOf(
        CCT_KEY to mapValueToRange(temperature as Int, 100 to 0, CCT_MIN to CCT_MAX)
    )

    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? = getDeviceStateFlow(onlineStatus, thingID)?.map { state ->
        Log.d(TAG, "getBrightFlow call, state: $state")
        (state?.get(BRI_KEY) as? Number)?.toInt()?.let { bri ->
            philipBriToBr(bri, BRI_MIN to BRI_MAX)
        }
    }

    /**
     * A UI value of 50 gives floor(0.5·253 + 1) = 127, and getBrightFlow turns 127 back into
     * 126/253·100 ≈ 49.8, which rounds to 50. The ends map 0 to 1 and 100 to 254.
     */
    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any> = mapOf(
        BRI_KEY to brToPhilipBri((bright as Number).toInt(), BRI_MIN to BRI_MAX)
    )

    fun getDeviceStateFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, Any>?>? {
        // An offline or unknown status yields no flow at all, so callers must handle null.
        return if (onlineStatus == DeviceStatusManager.OnlineStatus.Online) {
            // Unchecked cast: the element type is not verified until a consumer reads a value.
            DeviceStatusManager.observeStatusProperty(thingID, STATE_KEY) as Flow<Map<String, Any>?>
        } else {
            null
        }
    }

    fun getDeviceState(thingID: String): Map<String, Any>? {
        return DeviceStatusManager.getStatusProperty(thingID, STATE_KEY) as Map<String, Any>?
    }

    /**
     * 将值从 newRange 映射到 oldRange
     * @param value 新范围内的值
     * @param oldMinMax 原来范围的最小值和最大值
     * @param newMinMax 新范围的最小值和最大值
     * @return 映射到原来范围内的值
     */
    fun mapValueToOldRange(
        value: Int,
        oldMinMax: Pair<Int, Int>,
        newMinMax: Pair<Int, Int>,
    ): Int {
        val (oldMin, oldMax) = oldMinMax
        val (newMin, newMax) = newMinMax

        // 避免除以零
        if (newMax == newMin) return oldMin

        // Linear interpolation with rounding; a value outside newMinMax extrapolates beyond
        // oldMinMax instead of being clamped.
        return (oldMin + (value - newMin).toFloat() / (newMax - newMin).toFloat() * (oldMax - oldMin)).roundToInt()
    }

    /**
     * 将菲利普的 [1~254] 转换为 [0~100]
     * @param bri [1~254] 范围的值
     * @return [0~100] 范围的值
     */
    fun philipBriToBr(bri: Int, brightRange: Pair<Int, Int>): Int {
        val (briMin, briMax) = brightRange
        // 1 maps to 0 and 254 maps to 100. Inputs below briMin give negative results.
        return ((bri - briMin).toFloat() / (briMax - briMin) * 100).roundToInt()
    }

    /**
     * 将 [0~100] 转换为菲利普的 [1~254]
     * @param br [0~100] 范围的值
     * @return [1~254] 范围的值
     */
    fun brToPhilipBri(br: Int, brightRange: Pair<Int, Int>): Int {
        val (briMin, briMax) = brightRange
        // Floors, unlike the rounding reverse conversion, so the device value never exceeds the
        // exact scaled value.
        return floor(br.toFloat() / 100 * (briMax - briMin) + briMin).toInt()
    }

    /**
     * 从 oldMinMax 范围中将 value 转换到 newMinMax 范围内
     * @param value oldMinMax 范围内的值
     * @param oldMinMax 原范围的最小值和最大值
     * @param newMinMax 新范围的最小值和最大值
     * @return newMinMax 范围内的值
     */
    fun mapValueToRange(
        value: Int,
        oldMinMax: Pair<Int, Int>,
        newMinMax: Pair<Int, Int>
    ): Int {
        val (oldMin, oldMax) = oldMinMax
        val (newMin, newMax) = newMinMax

        // 检查 oldMin 是否等于 oldMax 来避免除以零
        if (oldMax == oldMin) return newMin

        return (newMin + (value - oldMin).toFloat() / (oldMax - oldMin)
            .toFloat() * (newMax - newMin)).roundToInt()
    }

    override fun transformWs2Hue(command: Map<String, Any?>): Map<String, Any?> {
        // 检查是否是开关操作
        val switch = command["switch"]
        // A missing or non-Boolean, non-String switch is not treated as off. For a String,
        // anything except "on" turns the light off.
        val switchOff = when (switch) {
            is Boolean -> !switch
            is String -> switch != "on"
            else -> false
        }
        if (switchOff) {
            // Turning off discards all colour data in the command.
            return mapOf(SWITCH_KEY to false)
        }

        // 确定灯光类型
        val ltype = command[LIGHT_TYPE] as? String

        // 初始化参数映射，默认打开灯光
        val params = mutableMapOf<String, Any>(SWITCH_KEY to true)

        // 根据灯光类型处理颜色参数
        when (ltype) {
            "white" -> {
                // 尝试从指令中获取颜色数据
                val colorData = command[ltype] ?: command["white"]
                // ltype is "white" here, so both lookups read the same key.
                colorData.let { color ->
                    val colorMap = color as? Map<String, Any?>
                    // 从 colorMap 中获取 ct 和 br 值
                    val ct = (colorMap?.get("ct") as? Number)?.toInt()
                    // A ct that is missing or non-numeric leaves colour temperature unchanged.
                    ct?.apply {
                        // 将色温值转换为设备参数
                        getChangeCCTParams("", ct).let { params.putAll(it) }
                    }
                    val br = (colorMap?.get("br") as? Number)?.toInt()
                    br?.apply {
                        // 将亮度值转换为设备参数
                        getChangeBrightParams("", br).let { params.putAll(it) }
                    }
                }
            }
            else -> {
                // Also covers a null or unrecognised ltype; a missing entry produces an empty map,
                // leaving only on=true.
                val colorData = command[ltype] ?: emptyMap<String, Any>()
                // 处理其他类型的颜色数据
                val colorMap = colorData as? Map<*, *> ?: emptyMap<Any, Any>()
                colorMap.forEach { (k, v) ->
                    if (k is String && v != null) {
                        // Copies keys verbatim and truncates numbers with toInt, so 12.9 becomes
                        // 12. A key named "on" here overrides the default true.
                        params[k] = if (v is Number) v.toInt() else v
                    }
                }
            }
        }

        // 返回最终的参数映射
        return params
    }

    companion object {
        private const val TAG = "UIID145Protocol"
        private const val STATE_KEY = "state"
        private const val SWITCH_KEY = "on"
        private const val CCT_KEY = "ct"
        private const val BRI_KEY = "bri"
        /**
         * Public, unlike the other constants, and passed as the brightness range in the
         * conversions above.
         */
        const val BRI_MIN = 1
        const val BRI_MAX = 254
        /**
         * Device colour-temperature bounds used by both CCT conversions.
         */
        private const val CCT_MAX = 500
        private const val CCT_MIN = 153
        private const val LIGHT_TYPE = "ltype"
    }
}
