/*
 * Converts between epoch milliseconds, whole seconds counted from a fixed 2000 base, java.time
 * values, ISO 8601 strings and display text. Top-level functions handle the epoch and base-2000
 * conversions and short labels. The DateTimeUtil object handles UTC ISO strings, parsing and
 * 12/24-hour formatting. Most local conversions read the system default zone, while
 * LocalDateTime.format and getTimeZoneID use the zone from DateTimeRepository. parseTime,
 * utcStringToLocalDateTime and utcDateToSeconds all go through parseToTimestamp, which tries an
 * offset form before a local one.
 */
package com.galrenex.common.utils

import android.icu.text.DateFormat
import com.galrenex.common.repository.date_time.DateTimeRepository
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Millisecond base that the seconds-since-2000 conversions below subtract and add back; their
 * values are whole seconds counted from it.
 */
val BASE_TIME_2000 = 946684800000L

fun LocalDateTime.format(skeleton: String): String {
    // Reads the wall-clock value in the DateTimeRepository zone, not the system zone, before
    // handing the instant to Date.format.
    val utcDate = Date.from(this.atZone(DateTimeRepository.getTimeZoneId()).toInstant())
    return utcDate.format(skeleton)
}

fun Date.format(skeleton: String): String {
    // The skeleton only names fields; ICU picks the pattern, field order and separators for the
    // default locale, so the output varies by locale.
    return DateFormat.getInstanceForSkeleton(
        skeleton,
        Locale.getDefault()
    ).format(this)
}

fun generateLast7Days(format: String = "MM/dd"): List<String> {
    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
    val currentTimeMillis = System.currentTimeMillis()

    // Steps back from now in fixed 24-hour blocks, oldest first: daysAgo 6 gives the label six
    // days back and 0 gives today, seven labels in all.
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
        // The offset at this instant includes daylight saving; at +08:00 it adds 28800 to the UTC
        // seconds count.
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
        // Looks up the offset at the value's UTC reading and subtracts it in seconds before
        // scaling back; at +08:00 a value of 28800 becomes exactly BASE_TIME_2000.
        val offsetInMillis = localTimeZone.getOffset(this * 1000 + BASE_TIME_2000)
        val offsetInSecond = offsetInMillis / 1000
        (this - offsetInSecond) * 1000 + BASE_TIME_2000
    }
}

fun String.toStandardTimestamp(useUTC: Boolean = false) : String {
    // Throws NumberFormatException when the string is not a plain integer.
    return this.toLong().toStandardTimestamp(useUTC).toString()
}

fun Long.toLocalEpochSeconds(): Long {
    val systemDefault = ZoneId.systemDefault()
    val instant = Instant.ofEpochMilli(this)
    val zonedDateTime = instant.atZone(systemDefault)
    val localDateTime = zonedDateTime.toLocalDateTime()
    // Reads the local wall clock as if it were UTC: at +08:00, 0 ms becomes 1970-01-01T08:00,
    // giving 28800 seconds.
    return localDateTime.toEpochSecond(ZoneOffset.UTC)
}

fun Long.localEpochSecondsToStandardTimestamp(): Long {
    val systemDefault = ZoneId.systemDefault()
    val epochSecond = this
    val localDateTime =
        LocalDateTime.ofEpochSecond(epochSecond, 0, ZoneOffset.UTC)
    // Reverses toLocalEpochSeconds, so 28800 at +08:00 maps back to 0 ms; in a DST gap atZone
    // shifts the time forward, and in an overlap it takes the earlier offset.
    val instant = localDateTime.atZone(systemDefault).toInstant()
    return instant.toEpochMilli()
}

fun getDateTimeFormatString(ms: Long?, useUtc: Boolean = false): String {
    // Both null and 0 count as absent.
    if (ms == null || ms == 0L) return "--/-- --:--"
    val instant = Instant.ofEpochMilli(ms)
    val zoneId = if(useUtc) {
        ZoneId.of("UTC")
    } else {
        ZoneId.systemDefault()
    }
    // The pattern has no year, so the same month and day in different years read alike.
    return DateTimeFormatter.ofPattern("MM/dd HH:mm")
        .withZone(zoneId)
        .format(instant)
}

fun timeToSeconds(timeStr: String): Int {
    // ISO local-time parsing accepts "HH:mm" and "HH:mm:ss"; "08:30" gives 30600, and malformed
    // text throws DateTimeParseException.
    val localTime = LocalTime.parse(timeStr) // 默认匹配 "HH:mm"
    return localTime.toSecondOfDay() // 转换为秒数
}

object DateTimeUtil {

    enum class Period(val value: Int) { AM(0), PM(1) }

    private val UTC: ZoneId = ZoneOffset.UTC
    /**
     * Both patterns print a literal Z, so they are only applied to values already moved to UTC.
     */
    private val ISO_UTC_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private val ISO_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")

    /**
     * The system default zone, used by most conversions here, whereas getTimeZoneID returns the
     * repository's zone.
     */
    private fun zone(): ZoneId = ZoneId.systemDefault()

    fun getTimeZoneID(): ZoneId = DateTimeRepository.getTimeZoneId()

    /**
     * Minutes east of UTC of the current time zone at this instant
     */
    fun getTimeZoneOffsetMinutes(): Int =
        zone().rules.getOffset(Instant.now()).totalSeconds / 60

    /**
     * (hours, minutes) east of UTC of the zone at this instant, e.g. Asia/Kolkata gives (5, 30);
     * for "" or an id ZoneId does not know, those of the current zone
     */
    fun getOffsetByTimeZoneId(timeZoneId: String): Pair<Int, Int> {
        val zoneId = try { ZoneId.of(timeZoneId) } catch (e: DateTimeException) { zone() }
        // Kotlin division truncates toward zero, so both parts carry the sign: an offset of -12600
        // s gives (-3, -30).
        val seconds = zoneId.rules.getOffset(Instant.now()).totalSeconds
        return Pair(seconds / 3600, (seconds % 3600) / 60)
    }

    fun getPeriodByHour(hour: Int): Period = if (hour < 12) Period.AM else Period.PM

    /**
     * "HH:mm" of a timestamp in the local zone, "--:--" when absent
     */
    fun getHourAndMinuteFormat(timestamp: Long?): String {
        if (timestamp == null || timestamp <= 0L) return "--:--"
        // Zero and negative timestamps also give the placeholder.
        return DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(timestamp).atZone(zone()))
    }

    /**
     * "mm:ss", or "HH:mm:ss" when showHour
     */
    fun getTimeHHMMSSFormatString(ms: Long, showHour: Boolean = false): String {
        // Negative durations clamp to 0; 3,725,000 ms is 1 h 2 min 5 s, shown as "01:02:05" with
        // hours or as "62:05" with the hours folded into minutes.
        val totalSeconds = (ms / 1000).coerceAtLeast(0)
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (showHour) {
            String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", hours * 60 + minutes, seconds)
        }
    }

    fun getLocalDateTime(timestamp: Long): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), zone())

    fun plusMillis(dateTime: LocalDateTime, millis: Long): LocalDateTime =
        dateTime.plusNanos(millis * 1_000_000)

    fun getMillisDifference(from: LocalDateTime, to: LocalDateTime): Long =
        java.time.Duration.between(from, to).toMillis()

    /**
     * Local date-time to UTC ISO 8601 with milliseconds, e.g. "2024-01-01T08:00:00.000Z"
     */
    fun getUTCFormatString(dateTime: LocalDateTime): String =
        ISO_UTC_MILLIS.format(dateTime.atZone(zone()).withZoneSameInstant(UTC))

    /**
     * UTC ISO 8601 of a calendar, with or without milliseconds
     */
    fun getUTCFormatString(calendar: Calendar, withMillis: Boolean): String {
        // Only the instant is used, so the calendar's own time zone does not change the output.
        val utc = Instant.ofEpochMilli(calendar.timeInMillis).atZone(UTC)
        return if (withMillis) ISO_UTC_MILLIS.format(utc) else ISO_UTC.format(utc)
    }

    /**
     * Accepts the same forms as parseToTimestamp and returns the result as a local wall-clock
     * value.
     */
    fun utcStringToLocalDateTime(utc: String): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(parseToTimestamp(utc)), zone())

    /**
     * ISO 8601 with "Z" or an offset, or a local ISO date-time without either
     */
    fun parseToTimestamp(time: String): Long {
        return try {
            // Tries forms with "Z" or an offset such as "+08:00" first; text with no offset fails
            // here and is read in the system zone below, where a second parse error propagates to
            // the caller.
            java.time.OffsetDateTime.parse(time).toInstant().toEpochMilli()
        } catch (e: java.time.format.DateTimeParseException) {
            LocalDateTime.parse(time).atZone(zone()).toInstant().toEpochMilli()
        }
    }

    fun parseToTimestamp(dateTime: LocalDateTime): Long = dateTime.atZone(zone()).toInstant().toEpochMilli()

    /**
     * A number or numeric string in milliseconds (seconds are scaled up), or an ISO 8601 string;
     * 0 when it cannot be read
     */
    fun parseTime(value: Any): Long {
        val number = when (value) {
            is Number -> value.toLong()
            is String -> value.trim().toLongOrNull() ?: return try {
                parseToTimestamp(value.trim())
            } catch (e: Exception) {
                0L
            }
            else -> return 0L
        }
        // Values from 1 up to 100,000,000,000 are taken as seconds, so 1,700,000,000 becomes
        // 1,700,000,000,000 ms; zero, negatives and larger values pass through as milliseconds.
        return if (number in 1 until 100_000_000_000L) number * 1000 else number
    }

    /**
     * ISO 8601 without zone, read as local time
     */
    fun iosNotZ2Timestamp(time: String): Long =
        LocalDateTime.parse(time.removeSuffix("Z")).atZone(zone()).toInstant().toEpochMilli()

    /**
     * Gives the same string shape as getUTCFormatString, starting from epoch milliseconds.
     */
    fun formatFromTimestamp(timestamp: Long): String =
        ISO_UTC_MILLIS.format(Instant.ofEpochMilli(timestamp).atZone(UTC))

    /**
     * "yyyy-MM-dd" of the calendar
     */
    fun getLocalDateString(calendar: Calendar): String =
        String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

    /**
     * Local "yyyy-MM-dd" to the UTC ISO instant of its first (isStart) or last second
     */
    fun convertLocalDate2UTC(date: String, isStart: Boolean): String {
        val day = java.time.LocalDate.parse(date)
        // The end of day is 23:59:59 with no fraction, matching ISO_UTC, which prints whole
        // seconds.
        val local = if (isStart) day.atStartOfDay() else day.atTime(23, 59, 59)
        return ISO_UTC.format(local.atZone(zone()).withZoneSameInstant(UTC))
    }

    /**
     * Local ISO date-time (no zone) to UTC ISO 8601; a string already in UTC stays as it is
     */
    fun convertAtLocalToUtc(time: String): String {
        // Only a trailing Z short-circuits; a numeric offset such as "+08:00" reaches
        // LocalDateTime.parse and throws.
        if (time.endsWith("Z")) return time
        return ISO_UTC_MILLIS.format(LocalDateTime.parse(time).atZone(zone()).withZoneSameInstant(UTC))
    }

    /**
     * Local hour and minute to UTC "HH:mm" of today
     */
    fun getUTCHourMinuteFormatStr(hour: Int, minute: Int): String {
        // Uses today's offset, so the result can change across a DST switch; at +08:00, a local
        // 07:30 gives "23:30".
        val utc = java.time.LocalDate.now(zone()).atTime(hour, minute).atZone(zone()).withZoneSameInstant(UTC)
        return String.format(Locale.US, "%02d:%02d", utc.hour, utc.minute)
    }

    /**
     * UTC ISO 8601 of the next local occurrence of hour:minute
     */
    fun getOnceDayISOStr(hour: Int, minute: Int): String {
        val now = LocalDateTime.now(zone())
        var next = now.toLocalDate().atTime(hour, minute)
        // A time equal to now also rolls over to tomorrow.
        if (!next.isAfter(now)) next = next.plusDays(1)
        return ISO_UTC_MILLIS.format(next.atZone(zone()).withZoneSameInstant(UTC))
    }

    /**
     * Local midnight of the timestamp's day as ISO 8601 with offset
     */
    fun timestampToIso8601DayStart(timestamp: Long): String {
        // When DST skips midnight, atStartOfDay with a zone gives the first valid time; the output
        // looks like "2024-01-02T00:00:00+08:00".
        val start = Instant.ofEpochMilli(timestamp).atZone(zone()).toLocalDate().atStartOfDay(zone())
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(start)
    }

    fun utcDateToSeconds(utc: String?): Long? {
        // Null, empty or unparseable text gives null instead of throwing.
        if (utc.isNullOrEmpty()) return null
        return try {
            parseToTimestamp(utc) / 1000
        } catch (e: Exception) {
            null
        }
    }

    /**
     * UTC ISO 8601 of midnight (UTC) days ago
     */
    fun getDaysAgoUTC(days: Int): String =
        ISO_UTC.format(java.time.LocalDate.now(UTC).minusDays(days.toLong()).atStartOfDay(UTC))

    /**
     * "HH:mm" to minutes of the day
     */
    fun hourMinuteFormatToMinutes(time: String): Int {
        // Only the first two parts count, so "08:30" and "08:30:45" both give 510; text without a
        // colon throws.
        val parts = time.trim().split(":")
        return parts[0].toInt() * 60 + parts[1].toInt()
    }

    /**
     * Hours wrap modulo 24, so 1500 minutes gives "01:00".
     */
    fun minutesToHourMinuteFormat(minutes: Long): String =
        String.format(Locale.US, "%02d:%02d", minutes / 60 % 24, minutes % 60)

    /**
     * The hours of the last 24 hours, oldest first, ending with the current hour
     */
    fun getPrevious24Hours(): List<Int> {
        val hour = LocalDateTime.now(zone()).hour
        // At hour 5 the list starts at 6, runs through 23 and 0, and ends at 5.
        return (23 downTo 0).map { (hour - it + 24) % 24 }
    }

    fun getTimeFormattedString(dateTime: LocalDateTime, use24HourSystem: Boolean): String =
        if (use24HourSystem) {
            String.format(Locale.US, "%02d:%02d", dateTime.hour, dateTime.minute)
        } else {
            // Maps hour 0 to 12, 12 to 12 and 13 to 1, with no period marker.
            String.format(Locale.US, "%d:%02d", (dateTime.hour + 11) % 12 + 1, dateTime.minute)
        }

    fun getHourFormattedString(dateTime: LocalDateTime, use24HourSystem: Boolean): String =
        if (use24HourSystem) {
            String.format(Locale.US, "%02d", dateTime.hour)
        } else {
            String.format(Locale.US, "%d", (dateTime.hour + 11) % 12 + 1)
        }

    fun getMinuteFormattedString(dateTime: LocalDateTime): String =
        String.format(Locale.US, "%02d", dateTime.minute)

    /**
     * e.g. "1月2日 星期四" in Chinese, "Thu, Jan 2" otherwise
     */
    fun getDateFormattedString(dateTime: LocalDateTime, isChinese: Boolean): String =
        if (isChinese) {
            // The Chinese form uses the full weekday name, while the status-bar form below uses
            // the short one.
            DateTimeFormatter.ofPattern("M月d日 EEEE", Locale.CHINESE).format(dateTime)
        } else {
            DateTimeFormatter.ofPattern("EEE, MMM d", Locale.getDefault()).format(dateTime)
        }

    fun getStatusBarDateFormattedString(dateTime: LocalDateTime, isChinese: Boolean): String =
        if (isChinese) {
            DateTimeFormatter.ofPattern("M月d日 EEE", Locale.CHINESE).format(dateTime)
        } else {
            DateTimeFormatter.ofPattern("EEE MMM d", Locale.getDefault()).format(dateTime)
        }

    /**
     * Date and time, e.g. "2024/01/02 13:05" or "2024/01/02 1:05 PM"
     */
    fun getTimeAllFormattedString(dateTime: LocalDateTime, use24HourSystem: Boolean): String {
        val date = String.format(Locale.US, "%04d/%02d/%02d", dateTime.year, dateTime.monthValue, dateTime.dayOfMonth)
        val time = getTimeFormattedString(dateTime, use24HourSystem)
        // In 12-hour mode the Period enum's name adds "AM" or "PM".
        return if (use24HourSystem) "$date $time" else "$date $time ${getPeriodByHour(dateTime.hour)}"
    }
}
