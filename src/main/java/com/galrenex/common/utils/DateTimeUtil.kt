package com.galrenex.common.utils

import android.icu.text.DateFormat
import com.galrenex.common.repository.date_time.DateTimeRepository
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Epoch milliseconds of 2000-01-01T00:00:00Z; the origin for seconds-since-2000 values.
 */
val BASE_TIME_2000 = 946684800000L

fun LocalDateTime.format(skeleton: String): String {
    // The local date-time is read in the repository's zone, not the system zone, before
    // formatting.
    val utcDate = Date.from(this.atZone(DateTimeRepository.timeZoneId).toInstant())
    return utcDate.format(skeleton)
}

fun Date.format(skeleton: String): String {
    return DateFormat.getInstanceForSkeleton(
        skeleton,
        Locale.getDefault()
    ).format(this)
}

fun generateLast7Days(format: String = "MM/dd"): List<String> {
    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
    val currentTimeMillis = System.currentTimeMillis()

    // Oldest first: six days ago through today, each stepped back 86,400,000 ms from now.
    return (6 downTo 0).map { daysAgo ->
        Date(currentTimeMillis - (daysAgo * 24 * 60 * 60 * 1000L))
    }.map { date ->
        dateFormat.format(date)
    }
}

fun Long.toSecondsSince2000(useUTC: Boolean = false): Long {
    return if (useUTC) {
        // UTC 模式下直接计算差值
        (this - BASE_TIME_2000) / 1000
    } else {
        // 本地时区模式下,需要考虑时区偏移和夏令时
        val localTimeZone = TimeZone.getDefault()
        // Offset at this instant, so daylight saving is included; e.g. UTC+8 adds 28,800 seconds.
        val offsetInMillis = localTimeZone.getOffset(this)
        val offsetInSecond = offsetInMillis / 1000
        (this - BASE_TIME_2000) / 1000 + offsetInSecond
    }
}

fun Long.toStandardTimestamp(useUTC: Boolean = false): Long {
    return if (useUTC) {
        // UTC 模式下直接计算
        this * 1000 + BASE_TIME_2000
    } else {
        // 本地时区模式下,需要考虑时区偏移和夏令时
        val localTimeZone = TimeZone.getDefault()
        // Offset is taken at the instant read as UTC, so near a daylight-saving change it can
        // differ from the offset that was added.
        val offsetInMillis = localTimeZone.getOffset(this * 1000 + BASE_TIME_2000)
        val offsetInSecond = offsetInMillis / 1000
        (this - offsetInSecond) * 1000 + BASE_TIME_2000
    }
}

/**
 * Throws NumberFormatException if the string is not a whole number.
 */
fun String.toStandardTimestamp(useUTC: Boolean = false) : String {
    return this.toLong().toStandardTimestamp(useUTC).toString()
}

fun Long.toLocalEpochSeconds(): Long {
    val systemDefault = ZoneId.systemDefault()
    val instant = Instant.ofEpochMilli(this)
    val zonedDateTime = instant.atZone(systemDefault)
    val localDateTime = zonedDateTime.toLocalDateTime()
    // Local wall-clock seconds, as if the local time were UTC; e.g. 08:00 at UTC+8 gives the
    // seconds of 00:00Z plus 28,800.
    return localDateTime.toEpochSecond(ZoneOffset.UTC)
}

fun Long.localEpochSecondsToStandardTimestamp(): Long {
    val systemDefault = ZoneId.systemDefault()
    val epochSecond = this
    val localDateTime =
        LocalDateTime.ofEpochSecond(epochSecond, 0, ZoneOffset.UTC)
    // Reverses toLocalEpochSeconds; a gap or overlap from daylight saving resolves by
    // ZonedDateTime rules.
    val instant = localDateTime.atZone(systemDefault).toInstant()
    return instant.toEpochMilli()
}

fun getDateTimeFormatString(ms: Long?, useUtc: Boolean = false): String {
    // Zero is handled as unset, the same as null.
    if (ms == null || ms == 0L) return "--/-- --:--"
    val instant = Instant.ofEpochMilli(ms)
    val zoneId = if(useUtc) {
        ZoneId.of("UTC")
    } else {
        ZoneId.systemDefault()
    }
    return DateTimeFormatter.ofPattern("MM/dd HH:mm")
        .withZone(zoneId)
        .format(instant)
}

fun timeToSeconds(timeStr: String): Int {
    // ISO parse, so "HH:mm" or "HH:mm:ss" work and anything else throws.
    val localTime = LocalTime.parse(timeStr) // 默认匹配 "HH:mm"
    return localTime.toSecondOfDay() // 转换为秒数
}
