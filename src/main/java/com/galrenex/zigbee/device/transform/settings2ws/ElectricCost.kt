/*
 * Converts electric-cost settings into WebSocket parameters by writing into the caller's mutable
 * map. The public entry point runs three steps: upload thresholds for the day and the month, then
 * the current tariff, then the next tariff. Each step reads one property through
 * safeGetSettingsPropertyValue and returns without writing when that property is absent or not a
 * map. Money values are multiplied by 100 and truncated to Int by toWsInt.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.safeGetSettingsPropertyValue

private const val TAG = "electricCost"

/**
 * 辅助函数，将 Number 转换为 WebSocket 格式（乘以 100 并转为 Int）
 */
private fun Number.toWsInt(scale: Int = 100): Int = (this.toFloat() * scale).toInt()

/**
 * Writes uploadCostDay and uploadCostMonth only for lists that are non-empty. A non-Map settings
 * value is logged, while a missing node returns silently.
 */
private fun transformUploadThresholdNode(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不是 Map")
        return
    }
    val uploadThresholdNode = settings.safeGetSettingsPropertyValue("upload_threshold_node") as? Map<*, *> ?: return

    // 从 upload_threshold_node 中获取 today 和 current_month 列表
    val todayValue = uploadThresholdNode["today"] as? List<*>
    val currentMonthValue = uploadThresholdNode["current_month"] as? List<*>

    val filteredParams = mutableMapOf<String, Any?>()
    // Example: a today value of [1.5, 2] becomes uploadCostDay [150, 200].
    if (!todayValue.isNullOrEmpty()) {
        filteredParams["uploadCostDay"] = scaleList(todayValue)
    }

    if (!currentMonthValue.isNullOrEmpty()) {
        filteredParams["uploadCostMonth"] = scaleList(currentMonthValue)
    }

    // 仅在有值时将参数添加到结果中
    if (filteredParams.isNotEmpty()) {
        websocketParams.putAll(filteredParams)
    }
}

/**
 * Entries that are not numbers are dropped rather than zeroed, so the result can be shorter than
 * the input. Truncation goes toward zero, so 0.129 gives 12.
 */
private fun scaleList(list: List<*>?): List<Int> {
    if (list == null) return emptyList()
    return list.mapNotNull { (it as? Number)?.toWsInt() }
}

/**
 * 转换电费相关的 MQTT 数据到 WebSocket 格式
 */
fun transformElectricCostMqttCapability2WebSocket(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    // The three steps write different keys (uploadCost*, tariff, tariffNew), so one missing part
    // does not block the others.
    transformUploadThresholdNode(websocketParams, settings)
    transformCurrentPriceList(websocketParams, settings)
    transformNextPriceList(websocketParams, settings)
}

/**
 * 处理当前电价设置
 */
fun transformCurrentPriceList(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    transformPriceList(websocketParams, settings, "current_price_list", "tariff")
}

/**
 * 处理下一周期电价设置
 */
fun transformNextPriceList(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    transformPriceList(websocketParams, settings, "next_price_list", "tariffNew")
}

/**
 * Replaces the whole targetKey entry on every call, so no fields from an earlier tariff survive.
 */
private fun transformPriceList(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
    settingsKey: String,
    targetKey: String,
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不是 Map")
        return
    }
    val value = settings.safeGetSettingsPropertyValue(settingsKey) as? Map<*, *> ?: return
    Log.d("electricCost", "transformPriceList $settingsKey value:  $value")

    val mode = value["mode"] as? String
    val effectiveTime = value["effective_time"] as? String
    // A missing normal_price gives a cost of 0. For example, 0.25 gives 25.
    val normalPrice = (value["normal_price"] as? Number)?.toWsInt() ?: 0
    val workdayPeriods = value["workday_periods"] as? List<*>
    val weekendPeriods = value["weekend_periods"] as? List<*>

    // An absent effective_time gives 0. The timestamp is stored as a string.
    val effectiveTimestamp = effectiveTime?.let { DateTimeUtil.iosNotZ2Timestamp(it) } ?: 0L
    val tariffData = mutableMapOf<String, Any?>(
        "effectiveTime" to effectiveTimestamp.toString(),
        "general" to mapOf(
            "cost" to normalPrice,
        ),
    )

    // Only this exact mode adds the period lists. Any other mode keeps just the general cost.
    if (mode == "time_of_use_rate") {
        parsePeriods(workdayPeriods)?.let { tariffData["timeOfUse"] = it }
        parsePeriods(weekendPeriods)?.let { tariffData["timeOfUseWeek"] = it }
    }

    websocketParams[targetKey] = tariffData
}

/**
 * Returns null for a null or empty list, so the caller leaves the key out. Ids come from the
 * original index, so entries that are not maps leave gaps: [map, "x", map] gives ids 1 and 3.
 */
private fun parsePeriods(periods: List<*>?): List<Map<String, Any?>>? {
    if (periods.isNullOrEmpty()) {
        return null
    }
    return periods.mapIndexedNotNull { index, any ->
        val period = any as? Map<*, *> ?: return@mapIndexedNotNull null
        buildMap<String, Any?> {
            put("id", index + 1)
            // A missing price falls back to 0L, a Long, while parsed prices are Int.
            put("cost", (period["price"] as? Number)?.toDouble()?.toWsInt() ?: 0L)
            put("start", (period["start_time"])?.toString() ?: "")
            put("stop", (period["end_time"])?.toString() ?: "")
        }
    }
}
