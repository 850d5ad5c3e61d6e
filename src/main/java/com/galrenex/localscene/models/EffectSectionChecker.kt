/*
 * Decides whether the current moment falls inside an EffectSection's set of weekdays and its
 * optional from/to clock window. isEffectTimeNow reads the system clock into a Calendar and passes
 * it to checkEffectTime. That method maps the weekday to 0..6 with Sunday as 0, turns the "HH:mm"
 * strings into minutes of the day through parseTimeRange, and compares them. A null section always
 * counts as effective, and a section with neither from nor to checks only the weekday. A window
 * whose end is before its start wraps past midnight into the next day.
 */
package com.galrenex.localscene.models

import android.util.Log
import com.galrenex.common.db.entity.EffectSection
import java.util.Calendar
import java.util.TimeZone

/**
 * 本地场景生效时间段校验器
 * - 统一处理同一天/跨天场景
 * - 解析时间为分钟数进行比较
 */
class EffectSectionChecker(private val effectSection: EffectSection?) {

    companion object {
        private const val TAG = "LocalSceneExecutor_EffectSectionChecker"

        private val UTC: TimeZone = TimeZone.getTimeZone("UTC")

        /**
         * Rebases the Calendar weekday constants so that Sunday is 0 and Saturday is 6, which
         * matches the integers in effectSection.days and the index of the name list in logDebug.
         */
        private val DAY_MAPPING = mapOf(
            Calendar.SUNDAY to 0,
            Calendar.MONDAY to 1,
            Calendar.TUESDAY to 2,
            Calendar.WEDNESDAY to 3,
            Calendar.THURSDAY to 4,
            Calendar.FRIDAY to 5,
            Calendar.SATURDAY to 6
        )


    }

    // ====================== 公开校验方法（核心入口） ======================
    /**
     * 校验当前时间（系统实时时间）是否在有效时间段内
     * @return true=生效，false=不生效
     */
    fun isEffectTimeNow(): Boolean {
        if (effectSection == null) return true
        // Calendar.getInstance uses the default time zone, so the hour and minute read later are
        // local clock values.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
        }
        return checkEffectTime(calendar)
    }

    /**
     * 通用时段校验（统一同一天/跨天逻辑）
     */
    private fun checkEffectTime(calendar: Calendar): Boolean {
        effectSection?: return true
        // 1. 获取当前星期匹配
        val currentDay = DAY_MAPPING[calendar.get(Calendar.DAY_OF_WEEK)] ?: return false
        // 只有星期的判断逻辑，没有时间段判断
        if (effectSection.to ==null && effectSection.from == null){
            return effectSection.days.map { it.toInt() }.contains(currentDay)
        }

        // 2. 解析时间为分钟数
        val timeRange = parseTimeRange() ?: return false
        val (startMinutes, endMinutes) = timeRange

        // 3. 当前时间转分钟数
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)
        val currentMinutes = currentHour * 60 + currentMinute

        // 4. 统一判断逻辑（同一天/跨天均覆盖）
        val isInTimeRange = if (endMinutes < startMinutes) { // 跨天时段
            Log.d(TAG, "checkEffectTime: 跨天了 $effectSection")
            effectSection.days.any { dayValue ->
                val day = dayValue.toInt()
                val currentNextDay = (day + 1) % 7
                val isInRange = currentDay==currentNextDay&&(currentMinutes <= (endMinutes - 1))

                (day == currentDay && currentMinutes >= startMinutes)||
                        isInRange
            }
        } else { // 同一天时段
            Log.d(TAG, "checkEffectTime: 同一天 $effectSection")
            // The end minute is exclusive: 09:00–18:00 accepts 540..1079. When from equals to, no
            // minute matches.
            effectSection.days.map{it.toInt()}.contains(currentDay) && (currentMinutes >= startMinutes)
                    && (currentMinutes <= (endMinutes - 1))
        }
        // 5. 最终返回结果（合并星期+时间段判断）
        logDebug(currentDay, currentMinutes, startMinutes, endMinutes, isInTimeRange)

        return isInTimeRange
    }

    // ====================== 工具方法（解析+日志） ======================
    /**
     * 解析时间字符串为分钟数（例：15:30 => 930）
     */
    private fun parseTimeToMinutes(timeStr: String): Int? {
        // Only one colon is accepted: "7:05" gives 425, while "1530" or "15:30:00" gives null.
        val parts = timeStr.split(":")
        if (parts.size != 2) return null

        val hour = parts[0].toIntOrNull() ?: return null
        val minute = parts[1].toIntOrNull() ?: return null

        return hour * 60 + minute
    }

    /**
     * 解析生效时段的起始/结束分钟数
     */
    private fun parseTimeRange(): Pair<Int, Int>? {
        effectSection ?: return null
        val startPair = parseTimeToMinutes(effectSection.from ?: return null) ?: return null
        val endPair = parseTimeToMinutes(effectSection.to ?: return null) ?: return null
        return Pair(startPair, endPair)
    }

    /**
     * 调试日志（格式化输出，便于排查）
     */
    private fun logDebug(currentDay: Int, currentMinutes: Int, startMinutes: Int, endMinutes: Int, result: Boolean) {
        val dayName = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        // Turns minutes back into H:MM, e.g. 425 becomes "7:05".
        val curTimeStr = "${currentMinutes / 60}:${String.format("%02d", currentMinutes % 60)}"

        Log.d(TAG, """校验结果：$result
            |当前本地时间：${dayName.getOrNull(currentDay)} $curTimeStr
            |配置时间段：${effectSection!!.days.map { dayName.getOrNull(it.toInt()) }} 
                     ${effectSection.from}~${effectSection.to}
            |分钟表示：[$startMinutes ~ $endMinutes]
        """.trimMargin())
    }
}
