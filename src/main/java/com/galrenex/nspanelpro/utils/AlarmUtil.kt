/*
 * Turns alarm data into display text and numbers: ringtone labels, the parts of a millisecond
 * duration, a weekday repeat description, and the hour to show under the 12- or 24-hour setting.
 * The functions keep no state; only the ringtone and hour helpers read repositories.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.nspanelpro.config.AlarmConfig
import com.veltaFen.R
import kotlin.math.abs

object AlarmUtil {
    /**
     * 获取铃声显示名称
     */
    fun getRingtoneDisplayName(context: Context, ringtone: Int): String {
        // Values of 999 or more are looked up as custom ringtones, and a missing entry falls back
        // to the unavailable label rather than null.
        return if (ringtone >= 999) {
            RingtoneV2Repository.getCustomRingtoneByIndex(ringtone)?.fileName
                ?: context.getString(R.string.SOUND_UNAVAILABLE)
        } else {
            // Built-in indexes are zero-based, so ringtone 0 is labelled with the number 1.
            context.getString(R.string.CLOCK_RINGTONE) + "${ringtone + 1}"
        }
    }

    /**
     * 毫秒获取时
     */
    fun getHourPart(millis: Long): Long {
        return millis / 3600000
    }

    /**
     * 毫秒获取分钟位数
     */
    fun getMinutePart(millis: Long): Long {
        // For 3725000 ms the parts are 1 hour, 2 minutes and 5 seconds; hours are not wrapped at
        // 24.
        return millis / 60000 % 60
    }

    /**
     * 毫秒获取秒位数
     */
    fun getSecondPart(millis: Long): Long {
        return millis / 1000 % 60
    }

    fun getRepeatDesc(context: Context, repeat: List<Int>): String =
        if (repeat.isEmpty()) context.getString(R.string.CLOCK_REPEAT_ONCE)
        else {
            var result = ""
            var isEveryDay = true
            // It counts as every day only when all of 1 through 7 are present, and extra values
            // don't prevent it.
            for (day in 1..7) {
                if (!repeat.contains(day)) {
                    isEveryDay = false
                    break
                }
            }

            if (isEveryDay) {
                result = context.getString(R.string.EVERY_DAY)
            } else {
                repeat.sorted().forEachIndexed { index, dayIn ->
                    // 未知的星期值显示为空
                    result += AlarmConfig.daysNameMap[dayIn]?.let { context.getString(it) } ?: ""
                    // The separator goes by position, so an unknown day still gets one around its
                    // empty name.
                    if (index != repeat.size - 1) {
                        result += "、"
                    }
                }
            }
            result
        }

    fun getHourByHourSystem(hourIn24HourSystem: Int): Int {
        return when {
            // Outside 24-hour mode, 0 becomes 12 and 13 to 23 become 1 to 11, so 15 gives 3.
            CommonDataRepository.getUse24HourSystem() -> hourIn24HourSystem
            (hourIn24HourSystem in 1..12) -> hourIn24HourSystem
            else -> abs(hourIn24HourSystem - 12)
        }
    }
}
