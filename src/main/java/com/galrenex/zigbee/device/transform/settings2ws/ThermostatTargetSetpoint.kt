/*
 * Turns a thermostat settings map into websocket parameters by writing into the caller's mutable
 * websocketParams map. The public entry functions choose which private converters run for each
 * device variant. Each converter checks that settings is a Map, reads one property through
 * safeGetSettingsPropertyValue and puts derived keys into the shared output, where a later write
 * replaces an earlier one with the same key. Temperatures are multiplied by threshold, and
 * schedules become hex strings of start minutes and scaled setpoints; missing or wrongly typed
 * values are logged or skipped.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.log.Logger
import com.galrenex.common.utils.toLocalEpochSeconds
import com.galrenex.zigbee.safeGetSettingsPropertyValue

private const val TAG = "thermostatTargetSetpoint"

/**
 * Start minute used for a slot that is absent or lacks a numeric startTimeInMinutes.
 */
private const val DefaultStartTimeMinute = 1320
/**
 * Default upper setpoint before scaling by threshold.
 */
private const val DefaultUpperSetpoint = 16

/**
 * Formats as lower-case hex padded with zeros to at least four digits, e.g. 480 gives "01e0" and
 * 205 gives "00cd"; values above 0xffff produce more than four digits.
 */
private fun decimalToHex(decimalNumber: Int): String {
    return String.format("%04x", decimalNumber)
}

/**
 * Maps full English day names to the short day keys written to websocket params; any other key is
 * lowercased instead, so "mon" stays "mon" and "MONDAY" becomes "monday".
 */
private val ZigbeeMapServer = mapOf(
    "Monday" to "mon",
    "Tuesday" to "tues",
    "Wednesday" to "wed",
    "Thursday" to "thur",
    "Friday" to "fri",
    "Saturday" to "sat",
    "Sunday" to "sun"
)

// 将插槽数据转换为十六进制字符串，每天固定 6 个插槽
private fun convertWeeklyScheduleToHex(
    weeklyScheduleValue: Map<*, *>,
    threshold: Float
): Map<String, String> {
    Logger.i(TAG, "开始转换日程 $weeklyScheduleValue")
    val scheduleHex = mutableMapOf<String, String>()
    weeklyScheduleValue.forEach { (key, value) ->
        val hexTime = StringBuilder()
        // Missing slots, or a day value that is not a List, are filled with defaults, so every day
        // yields six 8-digit pairs, 48 hex characters in all.
        for (i in 0 until 6) {
            var slot = emptyMap<String, Any>()
            if (value is List<*> && i < value.size) {
                slot = value[i] as? Map<String, Any> ?: emptyMap()
            }
            val startTimeInMinutes: Int = (slot["startTimeInMinutes"] as? Number)?.toInt() ?: DefaultStartTimeMinute
            val upperSetpoint = (slot["upperSetpoint"] as? Number)?.toDouble() ?: DefaultUpperSetpoint.toDouble()
            val hex1 = decimalToHex(startTimeInMinutes)
            // The setpoint is scaled then truncated toward zero: 20.5 with threshold 10 gives 205,
            // encoded "00cd"; without upperSetpoint, 16 times threshold is used.
            val hex2 = decimalToHex((upperSetpoint * threshold).toInt())
            hexTime.append(hex1).append(hex2)
        }
        // Day keys must be Strings; the cast throws for any other key type.
        val day = key as String
        scheduleHex[ZigbeeMapServer[day] ?: day.lowercase()] = hexTime.toString()
    }
    Logger.i(TAG, "转换日程完成 $scheduleHex")
    return scheduleHex
}

private fun transformWeeklySchedule(
    threshold: Float,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }

    val weeklyScheduleValue =
        settings.safeGetSettingsPropertyValue("weeklySchedule") as? Map<*, *> ?: return
    // 转换日程
    val weeklySchedule = convertWeeklyScheduleToHex(weeklyScheduleValue, threshold)
    // Day codes are merged straight into the top level of websocketParams.
    websocketParams.putAll(weeklySchedule)
}

private fun convertWeeklyScheduleGroupToHex(
    weeklyScheduleValue: Map<*, *>,
    threshold: Float
): Map<String, String> {
    Logger.i(TAG, "开始转换日程Gen2 $weeklyScheduleValue")
    val scheduleHex = mutableMapOf<String, String>()
    weeklyScheduleValue.forEach { (key, value) ->
        val hexTime = StringBuilder()
        // Unlike the six-slot form, only slots present are encoded and non-Map slots are skipped,
        // so a day string holds 8 hex characters per valid slot and is empty for an empty or
        // non-List day.
        val slots = (value as? List<*>) ?: emptyList<Any>()
        for (i in slots.indices) {
            val slot = (slots[i] as? Map<*, *>) ?: continue
            val startTimeInMinutes: Int = (slot["startTimeInMinutes"] as? Number)?.toInt() ?: DefaultStartTimeMinute
            val upperSetpoint = (slot["upperSetpoint"] as? Number)?.toDouble() ?: DefaultUpperSetpoint.toDouble()
            val hexSlot = decimalToHex(startTimeInMinutes) + decimalToHex((upperSetpoint * threshold).toInt())
            hexTime.append(hexSlot)
        }
        val day = key as String
        scheduleHex[ZigbeeMapServer[day] ?: day.lowercase()] = hexTime.toString()
    }
    Logger.i(TAG, "转换日程Gen2完成 $scheduleHex")
    return scheduleHex
}

private fun transformTemperatureReportPrecision(
    threshold: Float,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }

    val value = settings.safeGetSettingsPropertyValue("temperatureReportPrecision") as? Number
        ?: run {
            Logger.e(TAG, "temperatureReportPrecision 不为 Number")
            return
        }

    // Precision 0.5 with threshold 10 writes temControlValue 5.0 and sets the temControl flag;
    // nothing is written if the value is missing or not a Number.
    websocketParams.putAll(
        mapOf(
            "temControlValue" to value.toFloat() * threshold,
            "temControl" to true
        )
    )

}

private fun transformTemperatureReportPrecisionGen2(
    threshold: Float,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }

    // The precision value and the smartTemperatureControl flag are written independently, each
    // only when present with the right type; no temControl flag is set here.
    val value = settings.safeGetSettingsPropertyValue("temperatureReportPrecision") as? Number
    value?.let {
        val params = mapOf(
            "temControlValue" to value.toFloat() * threshold
        )
        websocketParams.putAll(params)
    }

    val smartReportPrecision = settings.safeGetSettingsPropertyValue("smartTemperatureControl") as? Boolean
    smartReportPrecision?.let {
        val params = mapOf(
            "smartTemControl" to smartReportPrecision
        )
        websocketParams.putAll(params)
    }
}

/**
 * 将 settings 中的 timeRange 转换为 websocket 参数中的 boostDuration
 */
fun transformBoostDuration(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }
    // The Number is forwarded unchanged, keeping whatever numeric type it arrived as.
    val timeRange = settings.safeGetSettingsPropertyValue("timeRange") as? Number ?: return
    Logger.i(TAG, "转换出的 boostDuration $timeRange")
    websocketParams.putAll(
        mapOf(
            "boostDuration" to timeRange
        )
    )
}

/**
 * 将 settings 中的 timeRange 转换为 websocket 参数中的 workModeTime
 */
fun transformTimerModeEndTime(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }
    // Fractions are truncated by toLong, so 90.9 is sent as 90.
    val timeRange = settings.safeGetSettingsPropertyValue("timeRange") as? Number ?: return
    Logger.i(TAG, "转换出的 endTime ${timeRange.toLong()}")
    websocketParams.putAll(
        mapOf(
            "workModeTime" to timeRange.toLong()
        )
    )
}

fun transformTrvGen2TimerModeEndTime(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }
    val timeRange = settings.safeGetSettingsPropertyValue("timeRange") as? Number ?: return
    Logger.i(TAG, "转换出的 endTime ${timeRange.toLong()}")
    // Unlike the plain timer variant, the value passes through toLocalEpochSeconds and is sent as
    // a String.
    websocketParams.putAll(
        mapOf(
            "workModeTime" to timeRange.toLong().toLocalEpochSeconds().toString()
        )
    )
}
fun transformThermostatTargetSetpointMqttCapability2WebSocket(
    threshold: Float,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    // Each converter checks settings on its own, so an early return in the schedule step does not
    // stop the precision step.
    transformWeeklySchedule(threshold, websocketParams, settings)
    transformTemperatureReportPrecision(threshold, websocketParams, settings)
}

fun transformThermostatTargetSetpointGen2MqttCapability2WebSocket(
    threshold: Float,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    // Uses the grouped plan schedule and the precision converter that also carries the
    // smart-control flag.
    transformWeeklyScheduleGroup(threshold, websocketParams, settings)
    transformTemperatureReportPrecisionGen2(threshold, websocketParams, settings)
}

fun transformThermostatTargetSetpoint7050MqttCapability2WebSocket(
    threshold: Float,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    // This variant sends only the grouped schedule, with no precision keys.
    transformWeeklyScheduleGroup(threshold, websocketParams, settings)
}
// 将 settings 中的 weeklyScheduleGroup 转换为 websocket 参数中的 activePlan 及各 planN 日程
private fun transformWeeklyScheduleGroup(
    threshold: Float,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }

    val weeklyScheduleGroupValue =
        settings.safeGetSettingsPropertyValue("weeklyScheduleGroup") as? Map<*, *> ?: return
    // 设置激活计划 plan{activeGroupId + 1}
    weeklyScheduleGroupValue["activeGroupId"]?.let {
        val activeGroupId = it as? Number ?: return@let
        // Group ids are zero-based and plan names one-based: activeGroupId 0 selects "plan1"; a
        // non-Number id writes nothing.
        val activePlan = "plan${activeGroupId.toInt() + 1}"
        val activePlanParam = mapOf(
            "activePlan" to activePlan
        )
        websocketParams.putAll(activePlanParam)
    }
    // 设置组别日程
    weeklyScheduleGroupValue["groups"]?.let { groups ->
        if (groups !is Map<*, *>) return@let

        // 先对 groups 中的数据进行 key 由小到大排序
        val sortGroups = groups.entries.sortedWith(compareBy(
            // 如果 key 不是整数，则取最大整数(排到最后)
            { (it.key as? String)?.toIntOrNull() ?: Int.MAX_VALUE }
        ))
        // Sorting inserts plans in ascending id order, e.g. keys "1" and "0" are written as plan1
        // then plan2; non-numeric keys sorted last are later skipped by the toIntOrNull check.
        sortGroups.forEach { group ->
            val groupValue = group.value as? Map<*, *> ?: return@forEach
            // 提取 schedule
            val schedule = groupValue["schedule"] as? Map<*, *> ?: return@forEach
            // A group is skipped when its value, schedule or key has the wrong type or the key is
            // not an integer.
            val groupId = group.key as? String ?: return@forEach
            val planId = "plan${groupId.toIntOrNull()?.plus(1) ?: return@forEach}"
            val planName = groupValue["name"] as? String ?: ""
            // Each plan is a nested map holding the name, empty when absent, plus day-code hex
            // strings from the grouped encoder.
            val plan = mutableMapOf<String, Any>(
                "name" to planName
            )
            plan.putAll(
                convertWeeklyScheduleGroupToHex(schedule, threshold)
            )
            val weeklyScheduleGroup = mapOf(planId to plan)
            websocketParams.putAll(weeklyScheduleGroup)
        }
    }
}
