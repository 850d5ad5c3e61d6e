/*
 * Evaluates scene range conditions on numeric device properties. A condition key is reduced to a
 * status property by prefix. The new status value and the threshold are parsed as floats, and the
 * key's Min or Max suffix picks the comparison. isInRangeAndCrossValues keeps each condition's
 * last result in one map shared by every key of this instance, and reports only a move into a
 * satisfied state.
 */
package com.galrenex.common.protocol.delegate

import android.util.Log

import com.galrenex.common.protocol.functions.SceneRangeValueFunction

class SceneRangeValueDelegate : SceneRangeValueFunction {
    // 执行范围条件记录单个条件的上次状态
    private val lastConditionStatus = mutableMapOf<String, Boolean>()

    override fun isInRange(key: String, value: Any, oldDeviceStatus: Map<String, Any?>?, newDeviceStatus: Map<String, Any?>): Boolean {
        // Prefix order matters: temperatureF must be tested before temperature, and the two exact
        // pressureM keys before the pressure prefix, because temperatureFMin also starts with
        // temperature.
        val statusKey = when {
            key.startsWith("temperatureF") -> "temperatureF"
            key.startsWith("temperature") -> "temperature"
            key.startsWith("humidity") -> "humidity"
            key.startsWith("brightness") -> "brightness"
            key.startsWith("power") -> "power"
            key.startsWith("dayKwh") -> "dayKwh"
            key.startsWith("monthKwh") -> "monthKwh"
            listOf("pressureMMin", "pressureMMax").contains(key) -> "pressureM"
            key.startsWith("pressure") -> "pressure"
            key.startsWith("illumination") -> "illumination"
            key.startsWith("uv") -> "uv"
            key.startsWith("windSpeed") -> "windSpeed"
            key.startsWith("voltage") -> "voltage"
            key.startsWith("costMonth") -> "costMonth"
            key.startsWith("costDay") -> "costDay"
            key.startsWith("smokeValue") -> "smokeValue"
            key.startsWith("coValue") -> "coValue"

            else -> return false // 未处理的特殊Key
        }

        // 获取设备当前属性值
        val oldValue = oldDeviceStatus?.get(statusKey)?.toString()?.toFloatOrNull() ?: return false
        // A missing old status map, or a missing or non-numeric old or new value, makes the
        // condition false.
        val newValue = newDeviceStatus[statusKey]?.toString()?.toFloatOrNull() ?: return false
        val inputValue = value.toString().toFloatOrNull() ?: return false


        Log.d("isInRange", "isInRange: $key -- $newValue -- $inputValue")

        // Example: key humidityMax with value "60" and a new humidity of 55 gives 55 <= 60, which
        // is true. A key with neither suffix returns false.
        if (key.endsWith("Min")) return newValue >= inputValue
        if (key.endsWith("Max") && newValue <= inputValue) return true
        return false
    }

    override fun recordLastConditionStatus(key: String, status: Boolean) {
        lastConditionStatus[key] = status
    }

    /**
     * The all-met flag is read before this call's result is stored. On an empty map the first call
     * returns inRange. Once the map holds {a=true}, another true call returns false.
     */
    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        // 如果所有参与条件都满足则为true
        val lastAllConditionsMet = lastConditionStatus.isNotEmpty() && lastConditionStatus.values.all { it }
        Log.d("LocalSceneExecutor", "SceneRangeValueDelegate $relatedId 上次的状态是否满足: $lastAllConditionsMet 当前状态是否满足: $inRange")
        // 记录这次的状态，为下一次调用做准备
        recordLastConditionStatus(relatedId, inRange)
        // 只有这次满足且上次不是全部满足时才返回true
        return inRange && !lastAllConditionsMet
    }

    /**
     * Unlike isInRange, an unmatched key is returned unchanged rather than rejected.
     */
    override fun paramsKeyTransform(key: String): String {
        when {
            key.startsWith("temperatureF") -> return "temperatureF"
            key.startsWith("temperature") -> return "temperature"
            key.startsWith("humidity") -> return "humidity"
            key.startsWith("brightness") -> return "brightness"
            key.startsWith("power") -> return "power"
            key.startsWith("dayKwh") -> return "dayKwh"
            key.startsWith("monthKwh") -> return "monthKwh"
            listOf("pressureMMin", "pressureMMax").contains(key) -> return "pressureM"
            key.startsWith("pressure") -> return "pressure"
            key.startsWith("illumination") -> return "illumination"
            key.startsWith("uv") -> return "uv"
            key.startsWith("windSpeed") -> return "windSpeed"
            key.startsWith("voltage") -> return "voltage"
            key.startsWith("costMonth") -> return "costMonth"
            key.startsWith("costDay") -> return "costDay"
            key.startsWith("smokeValue") -> return "smokeValue"
            key.startsWith("coValue") -> return "coValue"
        }
        return key
    }
}
