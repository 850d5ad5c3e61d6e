/*
 * Builds irrigation history for a water valve: it reads a reporting period and a list of timed
 * intervals from the update message, sorts the intervals by start time and sums each interval's
 * volume and duration into fixed buckets. The buckets are hours of the day, days since the first
 * interval, or months since the first interval, depending on the period. Durations are kept apart
 * per channel. The volume row and each channel's duration row are then packed into hex strings and
 * stored under "history" with the period and an end time in seconds since 2000.
 */
package com.galrenex.zigbee.device.transform.mqtt_read2ws

import android.util.Log
import com.galrenex.common.utils.toSecondsSince2000
import com.galrenex.zigbee.UpdateStatus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 将灌溉区间统计转换为 WebSocket 的 history 数据
 */
fun transformWaterValveStatsRead(
    topic: String,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val message = updateStatus.message
    // Endpoint is the last topic segment. Non-numeric segments fall back to 1, and intervals
    // without a channel use it.
    val ep = topic.split("/").last().toIntOrNull() ?: 1
    val type = message["type"] as? String ?: return
    val irrigationIntervals = (message["irrigationIntervals"] as? List<*> ?: return).filterIsInstance<Map<*, *>>()
    // Any other period name returns without writing "history".
    val type_ = when (type) {
        "oneDay" -> "day"
        "30Days" -> "month"
        "180Days" -> "year"
        else -> return
    }

    // Parse intervals and sort by startMs
    val sortedIntervals = irrigationIntervals.map {
        val channel = (it["channel"] as? String)?.toInt()
        val volume = (it["volume"] as? Number)?.toLong() ?: 0L
        val duration = (it["duration"] as? Number)?.toInt() ?: 0
        // An interval missing "start" or "end" is dropped; a missing volume or duration counts as
        // 0.
        val start = it["start"] as? String ?: return@map null
        val startMs = isoToTimestamp(start)
        val end = it["end"] as? String ?: return@map null
        val endMs = isoToTimestamp(end)
        Interval(volume, duration, startMs, endMs, channel)
    }.filterNotNull().sortedBy { it.startMs }

    if (sortedIntervals.isEmpty()) return

    // Determine time range and pointCount
    val startMs = sortedIntervals.first().startMs
    // The range ends at the last interval's start, not its end.
    val endMs = sortedIntervals.last().startMs
    // For a month, intervals starting 0 and 29 days apart give 29 + 1 = 30 points.
    val pointCount = when (type_) {
        "day" -> 24
        "month" -> (TimeUnit.MILLISECONDS.toDays(endMs - startMs) + 1).toInt()
        "year" -> 6
        else -> return
    }

    Log.d("TAG", "transformWaterValveStatsRead: pointCount: $pointCount ")
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = sortedIntervals.first().startMs
    // Initialize volume and duration arrays
    val volume = LongArray(pointCount) { 0L }
    val duration = mutableMapOf<Int, Array<Int>>() // duration_00, duration_01, ..

    for (interval in sortedIntervals) {
        // Example for a year: first interval in month index 10, this one in month index 1 of the
        // next year gives 1*12 + (1 - 10) = 3.
        val index = when (type_) {
            "day" -> {
                val c = Calendar.getInstance()
                c.timeInMillis = interval.startMs
                val value = c.get(Calendar.HOUR_OF_DAY)
                value
            }
            "month" -> {
                ((interval.startMs - sortedIntervals.first().startMs) / 86400000).toInt()
            }
            "year" -> {
                val c = Calendar.getInstance()
                c.timeInMillis = interval.startMs
                (c.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)) * 12 + (c.get(Calendar.MONTH) - calendar.get(Calendar.MONTH))
            }
            else -> continue
        }
        // Intervals that fall outside the bucket range are skipped, for example a month offset of
        // 6 or more.
        if (index in 0 until pointCount) {
            volume[index] += interval.volume
            val channel = interval.channel ?: ep
            val arr = duration.getOrPut(channel) { Array(pointCount) { 0 } }
            arr[index] += interval.duration
        }
    }

    // For a year, end is one hour (3600000 ms) before the last interval's end.
    val end = when (type_) {
        "day" -> sortedIntervals.last().startMs
        "year" -> sortedIntervals.last().endMs - 3600000
        else -> sortedIntervals.last().startMs
    }

    // Convert volume array to hex string (6 chars per value, no 0x prefix)
    val volumeHex = volume.joinToString(separator = "") { it.toString(16).padStart(6, '0') }
    // Each volume becomes 6 hex digits, so 300 is "00012c"; each duration below becomes 4, so 90
    // is "005a".
    val result = mutableMapOf<String, Any>()
    result["type"] = type_
    result["end"] = end.toSecondsSince2000().toString()
    result["volume"] = volumeHex

    for ((ep_, durMap) in duration) {
        val durHex = durMap.joinToString(separator = "") { it.toString(16).padStart(4, '0') }
        // Channel 1 becomes "duration_00" and channel 2 becomes "duration_01".
        result["duration_0${ep_- 1}"] = durHex
    }
    Log.d("xx", "transformWaterValveStatsRead: $result")
    websocketParams["history"] = result
}

/**
 * The XXX pattern reads offsets such as "+08:00" or "Z". A null parse result becomes 0.
 */
private fun isoToTimestamp(isoString: String): Long {
    // 按字符串中的时区偏移解析ISO时间字符串
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT)
    val date = sdf.parse(isoString)
    return date?.time ?: 0L
}
