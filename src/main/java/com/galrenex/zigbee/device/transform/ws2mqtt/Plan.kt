package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.log.Logger
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * WS day keys on the left, MQTT weekday names on the right; days whose key is absent here are
 * never read from a plan.
 */
private val DayMap = mapOf(
    "mon" to "Monday",
    "tues" to "Tuesday",
    "wed" to "Wednesday",
    "thur" to "Thursday",
    "fri" to "Friday",
    "sat" to "Saturday",
    "sun" to "Sunday"
)

/**
 * 将WS的 plan 结构转为 MQTT 元组结构
 * 输入 params: e.g. {"activePlan": "plan1", "plan1": {"mon":"003c0190...", "tues": "003c0190...", ..., "name":"plan1"}, ...}
 * 输出格式: {
 *   "activeGroupId": 0,
 *   "groups": { "0": { "schedule": {"Monday": [...], "Tuesday": [...]}, "name": "plan1" } }
 * }
 */
fun transformPlanWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    // 构建 weeklyScheduleGroup 结构
    val weeklyScheduleGroup = mutableMapOf<String, Any>()

    // 来自 activePlan 字段: 字符串 plan1, plan2, plan3 → 映射为 0,1,2
    val activePlanRaw = websocketParams["activePlan"] as? String
    // Only "plan1".."plan3" set activeGroupId; anything else, including "plan0" or "plan4", leaves
    // the key out of the payload entirely.
    if (!activePlanRaw.isNullOrEmpty() && activePlanRaw.startsWith("plan")) {
        val idx = activePlanRaw.removePrefix("plan").toIntOrNull()
        if (idx != null && idx in 1..3) {
            val groupId = idx - 1
            weeklyScheduleGroup["activeGroupId"] = groupId
            Logger.d(TAG, "activePlan: $activePlanRaw → activeGroupId: $groupId")
        }
    }

    // 提取 plan1~plan3 数据（对应 groupId 0~2）
    val groups = mutableMapOf<String, Any>()
    // Plan index i maps to group id i-1, so plan2 lands under groups["1"]; keys beyond plan3 are
    // ignored.
    for (i in 1..3) {
        val planKey = "plan$i"
        @Suppress("UNCHECKED_CAST")
        val planData = websocketParams[planKey] as? Map<String, Any> ?: continue

        val groupMap = mutableMapOf<String, Any>()

        val name = planData["name"] as? String
        if (!name.isNullOrEmpty()) {
            groupMap["name"] = name
        }

        val schedule = convertPlanToSchedule(planData)
        if (schedule.isNotEmpty()) {
            groupMap["schedule"] = schedule
        }

        // A plan with neither a non-empty name nor any parsable day is dropped rather than sent as
        // an empty group.
        if (groupMap.isNotEmpty()) {
            groups[(i - 1).toString()] = groupMap
            Logger.d(TAG, "plan$i 转换完成")
        }
    }

    if (groups.isNotEmpty()) {
        weeklyScheduleGroup["groups"] = groups
    }

    Logger.d(
        TAG,
        "WS→MQTT plan 转换结果: activeGroupId=${weeklyScheduleGroup["activeGroupId"]}, groups count=${groups.size}"
    )

    val payload = mapOf(
        "weeklyScheduleGroup" to weeklyScheduleGroup,
    )
    return MqttControlMessage("zigbee/device/$deviceMac/configure/thermostat-target-setpoint/auto-mode", payload)
}

/**
 * 将 WS 格式的一天排程 hex 字符串转换为 MQTT 排程数组。
 * 格式: 每个日程段 8 hex 字符，如 003c0190
 * - 前 4 位: uint16 BE startTimeInMinutes（例如 003c = 60 min）
 * - 后 4 位: uint16 BE upperSetpoint（例如 0190 = 400/10 = 40.0°C）
 *
 * @param hexString 每天排程的 hex 字符串，例如 "003c0190003c0190003c0190003c019000e10190"
 * @return MQTT 格式的排程列表，如 [{"startTimeInMinutes": 60, "upperSetpoint": 40.0}, ...]
 */
private fun convertHexToDaySchedule(hexString: String): List<Map<String, Any>> {
    if (hexString.isEmpty()) return emptyList()
    val result = mutableListOf<Map<String, Any>>()
    var previousStartTime = -1
    var offset = 0
    // Trailing characters shorter than one 8-char segment are ignored, e.g. a 20-char string
    // yields two segments.
    while (offset + SEGMENT_HEX_LENGTH <= hexString.length) {
        val timeHex = hexString.substring(offset, offset + 4)
        val tempHex = hexString.substring(offset + 4, offset + SEGMENT_HEX_LENGTH)
        val startTimeInMinutes = try {
            timeHex.toInt(16)
        } catch (e: NumberFormatException) {
            Logger.e(TAG, "解析时间 hex 失败: $timeHex")
            break
        }
        // A repeated start time ends the day; padding that repeats the last segment stops parsing
        // there, so "003c0190003c0190" gives one entry.
        if (startTimeInMinutes == previousStartTime) break
        val upperSetpointRaw = try {
            tempHex.toInt(16)
        } catch (e: NumberFormatException) {
            Logger.e(TAG, "解析温度 hex 失败: $tempHex")
            break
        }
        // Raw value is tenths of a degree: 0x0190 = 400 gives 40.0.
        val upperSetpoint = upperSetpointRaw / TEMPERATURE_THRESHOLD
        result.add(
            mapOf(
                "startTimeInMinutes" to startTimeInMinutes,
                "upperSetpoint" to upperSetpoint
            )
        )
        previousStartTime = startTimeInMinutes
        offset += SEGMENT_HEX_LENGTH
    }

    return result
}

/**
 * 将 WS 格式的 plan 数据（计划数据）转换为 MQTT 的 schedule 格式。
 * MQTT 格式:
 * {
 *   "Monday": [
 *     { "startTimeInMinutes": 60, "upperSetpoint": 40.0 },
 *     { "startTimeInMinutes": 225, "upperSetpoint": 40.0 },
 *     ...
 *   ],
 *   "Tuesday": [...],
 *   ...
 * }
 *
 * @param planData WS plan 数据（Map<String, Any>），包含 mon/tues/... 键，每个键对应 hex 字符串
 * @return Map<String, List<Map<String, Any>>> 各天的日程列表
 */
private fun convertPlanToSchedule(planData: Map<*, *>): Map<String, List<Map<String, Any>>> {
    val schedule = mutableMapOf<String, List<Map<String, Any>>>()
    // 按天解析
    for ((key, value) in DayMap) {
        val hex = planData[key] as? String ?: continue
        if (hex.isEmpty()) continue
        val daySchedule = convertHexToDaySchedule(hex)
        if (daySchedule.isNotEmpty()) {
            schedule[value] = daySchedule
        }
    }
    return schedule
}

private const val TAG = "transformPlan"
private const val SEGMENT_HEX_LENGTH = 8
private const val TEMPERATURE_THRESHOLD = 10.0
