/*
 * Computes randomized but repeatable trigger windows for timers whose random rule iterates either
 * once between two ISO timestamps or weekly on chosen days between two clock times. Each window's
 * start is shifted by an offset taken from a 64-bit FNV-1a hash of the rule fields plus a window
 * key, so every call for the same rule and window yields the same start. The build functions feed
 * getNextRandomTriggerMillis, which wants the next future start or end. The resolve functions also
 * return a window already in progress, allowing one minute past its end.
 */
package com.galrenex.localscene.utils

import android.icu.util.Calendar
import com.galrenex.common.db.entity.RandomTimerInfo
import com.galrenex.common.db.entity.TimerInfo
import com.galrenex.common.log.Logger
import java.time.OffsetDateTime

/**
 * Returns the schedule's start if it is still ahead, else its end if that is still ahead, else
 * null. Example: start 10:05, end 10:35, now 10:20 gives 10:35.
 */
fun getNextRandomTriggerMillis(
    mRelatedId: String,
    timerInfo: TimerInfo
): Long? {
    // A timer without random settings has nothing to schedule.
    val randomInfo = timerInfo.randomInfo ?: return null
    val now = System.currentTimeMillis()

    // Only "once" and "week" are understood, in any letter case; any other value ends up in the
    // logged null path below.
    val schedule = when (randomInfo.iterate.lowercase()) {
        "once" -> buildOnceRandomSchedule(mRelatedId, randomInfo)
        "week" -> buildWeekRandomSchedule(mRelatedId, randomInfo, now)
        else -> null
    }

    if (schedule == null) {
        Logger.d("LocalSceneExecutor", "getNextRandomTriggerMillis: schedule build 失败 ")
        return null
    }

    return when {
        schedule.startTs > now -> schedule.startTs
        schedule.endTs > now -> schedule.endTs
        else -> null
    }
}

/**
 * 为 ONCE 类型的随机定时任务构建调度信息。
 * 此方法根据随机定时配置和相关ID，生成一个随机的执行开始时间和结束时间。
 *
 * @param mRelatedId 相关ID，用于生成随机种子。
 * @param randomInfo 随机定时信息，包含定时周期和单次执行的时间范围。
 * @return 返回随机调度信息，包括开始和结束时间的时间戳。如果时间解析失败，则返回null。
 */
fun buildOnceRandomSchedule(mRelatedId: String, randomInfo: RandomTimerInfo): RandomSchedule? {
    // 尝试获取单次执行定时配置，返回null如果获取失败。
    val once = randomInfo.once ?: return null
    // 解析开始时间，捕获可能的异常。
    val startAt = runCatching { parseIsoToMillis(once.startAt) }
        .getOrElse {
            Logger.e("LocalSceneExecutor", "startAt 解析失败: ${once.startAt}", it)
            return null
        }
    // 解析结束时间，捕获可能的异常。
    val endAt = runCatching { parseIsoToMillis(once.endAt) }
        .getOrElse {
            Logger.e("LocalSceneExecutor", "endAt 解析失败: ${once.endAt}", it)
            return null
        }
    // 检查解析结果有效性。
    if (endAt == null || startAt == null || endAt < startAt) return null
    // 构建随机种子。
    val seed = buildRandomSeed(mRelatedId, randomInfo, "${once.startAt}_${once.endAt}")
    // 计算随机偏移量。
    val offset = if (endAt > startAt) {
        nextDeterministicOffset(seed, endAt - startAt)
    } else {
        0L
    }
    // 计算执行开始时间。
    val start = startAt + offset
    // 计算执行结束时间。
    val end = start + randomInfo.period.coerceAtLeast(0) * 60_000L
    // 返回构建的随机调度信息。
    return RandomSchedule(start, end)
}

/**
 * Scans yesterday through seven days ahead and keeps the earliest candidate whose end has not yet
 * passed, breaking start ties by the earlier end.
 */
fun buildWeekRandomSchedule(
    mRelatedId: String,
    randomInfo: RandomTimerInfo,
    now: Long
): RandomSchedule? {
    val week = randomInfo.week ?: return null
    val startParts = week.start.split(":")
    val endParts = week.end.split(":")
    // Start and end must each be exactly "hour:minute"; anything else yields null.
    if (startParts.size != 2 || endParts.size != 2) return null

    val startHour = startParts[0].toIntOrNull() ?: return null
    val startMinute = startParts[1].toIntOrNull() ?: return null
    val endHour = endParts[0].toIntOrNull() ?: return null
    val endMinute = endParts[1].toIntOrNull() ?: return null

    val durationMs = randomInfo.period.coerceAtLeast(0) * 60_000L
    var best: RandomSchedule? = null

    // 从昨天开始扫描，以覆盖前一天开始的跨天窗口
    for (offsetDay in -1..7) {
        val cal = Calendar.getInstance().apply {
            timeInMillis = now
            add(Calendar.DAY_OF_YEAR, offsetDay)
        }

        val weekDay = toWeekDayIndex(cal.get(Calendar.DAY_OF_WEEK))
        // Days use the 0 to 6 index from toWeekDayIndex, Sunday being 0.
        if (weekDay !in week.days) continue

        val windowStart = buildLocalMillis(
            year = cal.get(Calendar.YEAR),
            monthZeroBased = cal.get(Calendar.MONTH),
            day = cal.get(Calendar.DAY_OF_MONTH),
            hour = startHour,
            minute = startMinute
        )

        var windowEnd = buildLocalMillis(
            year = cal.get(Calendar.YEAR),
            monthZeroBased = cal.get(Calendar.MONTH),
            day = cal.get(Calendar.DAY_OF_MONTH),
            hour = endHour,
            minute = endMinute
        )
        // 支持跨天窗口：例如 22:00 -> 00:00
        if (windowEnd <= windowStart) {
            windowEnd += 24 * 60 * 60_000L
        }

        // The key is year, zero-based month and day of the window's opening date, so each day
        // draws its own offset but keeps it for the whole day.
        val seed = buildRandomSeed(mRelatedId, randomInfo, "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}-${cal.get(Calendar.DAY_OF_MONTH)}")
        val offset = if (windowEnd > windowStart) {
            nextDeterministicOffset(seed, windowEnd - windowStart)
        } else {
            0L
        }

        val candidateStart = windowStart + offset
        val candidateEnd = candidateStart + durationMs
        val curr = RandomSchedule(candidateStart, candidateEnd)

        // 只挑“还没过期”的候选，并取最近触发点
        if (curr.endTs <= now) continue

        if (best == null ||
            curr.startTs < best.startTs ||
            (curr.startTs == best.startTs && curr.endTs < best.endTs)
        ) {
            best = curr
        }
    }

    return best
}

/**
 * Maps Calendar day constants to 0 for Sunday through 6 for Saturday; an unexpected value falls
 * back to 0.
 */
fun toWeekDayIndex(dayOfWeek: Int): Int {
    return when (dayOfWeek) {
        Calendar.SUNDAY -> 0
        Calendar.MONDAY -> 1
        Calendar.TUESDAY -> 2
        Calendar.WEDNESDAY -> 3
        Calendar.THURSDAY -> 4
        Calendar.FRIDAY -> 5
        Calendar.SATURDAY -> 6
        else -> 0
    }
}

/**
 * Text must carry a UTC offset for OffsetDateTime to parse it; any parse failure returns null, not
 * an exception.
 */
fun parseIsoToMillis(isoString: String): Long? {
    return runCatching {
        OffsetDateTime.parse(isoString).toInstant().toEpochMilli()
    }.getOrNull()
}

/**
 * Uses the default time zone's Calendar and zeroes seconds and milliseconds, so window bounds fall
 * on whole local minutes.
 */
fun buildLocalMillis(
    year: Int,
    monthZeroBased: Int,
    day: Int,
    hour: Int,
    minute: Int
): Long {
    val cal = Calendar.getInstance()
    cal.set(Calendar.YEAR, year)
    cal.set(Calendar.MONTH, monthZeroBased)
    cal.set(Calendar.DAY_OF_MONTH, day)
    cal.set(Calendar.HOUR_OF_DAY, hour)
    cal.set(Calendar.MINUTE, minute)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis
}

/**
 * Every rule field is joined with '|' separators, so changing any of them, or the window, changes
 * the seed; missing week or once parts add empty text.
 */
fun buildRandomSeed(mRelatedId: String, randomInfo: RandomTimerInfo, windowKey: String): Long {
    // 只依赖“规则身份”+“窗口”，不依赖 now
    val base = buildString {
        append(mRelatedId).append('|')
        append(randomInfo.iterate).append('|')
        append(randomInfo.period).append('|')
        append(windowKey).append('|')
        append(randomInfo.week?.days?.joinToString(",") ?: "").append('|')
        append(randomInfo.week?.start ?: "").append('|')
        append(randomInfo.week?.end ?: "").append('|')
        append(randomInfo.once?.startAt ?: "").append('|')
        append(randomInfo.once?.endAt ?: "")
    }

    // 用稳定哈希（FNV-1a 64-bit）
    return fnv1a64(base)
}

/**
 * Each byte is masked to 0 to 255 so negative bytes do not sign-extend before the XOR, and the
 * multiply wraps silently on overflow.
 */
fun fnv1a64(text: String): Long {
    var hash = -0x340d631b7bdddcdbL
    for (b in text.toByteArray()) {
        hash = hash xor (b.toLong() and 0xffL)
        hash *= 0x100000001b3L
    }
    return hash
}

/**
 * Gives an offset from 0 to range inclusive. Example: seed 1000, range 300 gives 1000 % 301 = 97.
 */
fun nextDeterministicOffset(seed: Long, range: Long): Long {
    if (range <= 0) return 0L
    // abs of Long.MIN_VALUE stays negative, so that one seed is mapped to 0 to keep the result
    // non-negative.
    val positiveSeed = if (seed == Long.MIN_VALUE) 0L else kotlin.math.abs(seed)
    return positiveSeed % (range + 1L)
}

/**
 * Same dispatch as getNextRandomTriggerMillis, but returns the whole schedule and keeps one that
 * is currently running.
 */
fun resolveRandomSchedule(
    mRelatedId: String,
    timerInfo: TimerInfo,
    now: Long
): RandomSchedule? {
    val randomInfo = timerInfo.randomInfo ?: return null
    return when (randomInfo.iterate.lowercase()) {
        "once" -> resolveOnceRandomSchedule(mRelatedId, randomInfo, now)
        "week" -> resolveWeekRandomSchedule(mRelatedId, randomInfo, now)
        else -> null
    }
}

fun resolveOnceRandomSchedule(
    mRelatedId: String,
    randomInfo: RandomTimerInfo,
    now: Long
): RandomSchedule? {
    val once = randomInfo.once ?: return null
    val startAt = runCatching { parseIsoToMillis(once.startAt) }
        .getOrElse {
            Logger.e("LocalSceneExecutor", "startAt 解析失败: ${once.startAt}", it)
            return null
        }
    val endAt = runCatching { parseIsoToMillis(once.endAt) }
        .getOrElse {
            Logger.e("LocalSceneExecutor", "endAt 解析失败: ${once.endAt}", it)
            return null
        }
    if (endAt == null || startAt == null) return null
    if (endAt < startAt) {
        Logger.e("LocalSceneExecutor", "endAt < startAt: $endAt | $startAt")
        return null
    }

    val seed = buildRandomSeed(mRelatedId, randomInfo, "${once.startAt}_${once.endAt}")
    val offset = if (endAt == startAt) {
        0L
    } else {
        nextDeterministicOffset(seed, endAt - startAt)
    }
    val start = startAt + offset
    val end = start + randomInfo.period.coerceAtLeast(0) * 60_000L
    val schedule = RandomSchedule(start, end)
    // The schedule stays valid for one minute past its end. Example: end 10:35 and now 10:35:30
    // still returns it.
    if (schedule.endTs + 60_000L <= now) return null
    return schedule
}

/**
 * Same day scan and window rules as buildWeekRandomSchedule, except a window running now is
 * returned at once.
 */
fun resolveWeekRandomSchedule(
    mRelatedId: String,
    randomInfo: RandomTimerInfo,
    now: Long
): RandomSchedule? {
    val week = randomInfo.week ?: return null
    val startParts = week.start.split(":")
    val endParts = week.end.split(":")
    if (startParts.size != 2 || endParts.size != 2) return null

    val startHour = startParts[0].toIntOrNull() ?: return null
    val startMinute = startParts[1].toIntOrNull() ?: return null
    val endHour = endParts[0].toIntOrNull() ?: return null
    val endMinute = endParts[1].toIntOrNull() ?: return null

    val durationMs = randomInfo.period.coerceAtLeast(0) * 60_000L
    var best: RandomSchedule? = null

    for (offsetDay in -1..7) {
        val cal = Calendar.getInstance().apply {
            timeInMillis = now
            add(Calendar.DAY_OF_YEAR, offsetDay)
        }

        val weekDay = toWeekDayIndex(cal.get(Calendar.DAY_OF_WEEK))
        if (weekDay !in week.days) continue

        val windowStart = buildLocalMillis(
            year = cal.get(Calendar.YEAR),
            monthZeroBased = cal.get(Calendar.MONTH),
            day = cal.get(Calendar.DAY_OF_MONTH),
            hour = startHour,
            minute = startMinute
        )

        var windowEnd = buildLocalMillis(
            year = cal.get(Calendar.YEAR),
            monthZeroBased = cal.get(Calendar.MONTH),
            day = cal.get(Calendar.DAY_OF_MONTH),
            hour = endHour,
            minute = endMinute
        )
        if (windowEnd <= windowStart) {
            windowEnd += 24 * 60 * 60_000L
        }

        val seed = buildRandomSeed(
            mRelatedId,
            randomInfo,
            "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}-${cal.get(Calendar.DAY_OF_MONTH)}"
        )
        val offset = if (windowEnd == windowStart) {
            0L
        } else {
            nextDeterministicOffset(seed, windowEnd - windowStart)
        }
        val candidateStart = windowStart + offset
        val candidateEnd = candidateStart + durationMs
        val schedule = RandomSchedule(candidateStart, candidateEnd)

        // 当前调度仍有效（含 1 分钟容忍窗口），优先返回
        if (schedule.startTs <= now && now <= schedule.endTs + 60_000L) {
            return schedule
        }

        // 尚未开始，作为候选，最终选择“最近一个未来点”
        if (schedule.endTs + 60_000L > now && (best == null ||
                    schedule.startTs < best.startTs ||
                    (schedule.startTs == best.startTs && schedule.endTs < best.endTs))
        ) {
            best = schedule
        }
    }
    return best
}
