/*
 * Turns an irrigation history message into packed hex strings keyed by period:
 * transformWorkStatusRead picks the key from the message type, and parseIrrigationIntervals
 * concatenates fixed-width volume and duration fields and keeps the latest end day.
 */
package com.galrenex.zigbee.device.transform.mqtt_read2ws

import com.galrenex.zigbee.UpdateStatus
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Throws(ParseException::class)
fun transformWorkStatusRead(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val type = updateStatus.message["type"] as? String
    (updateStatus.message["irrigationIntervals"] as? List<Map<String, Any?>>)?.let { intervals ->
        if (type != null) {
            // Nothing is written unless the message carries both a string type and an interval
            // list.
            val irrigationIntervals = parseIrrigationIntervals(intervals, type)
            val key = when (type) {
                "oneDay" -> "last24Hours"
                "30Days" -> "last30Days"
                "180Days" -> "last6Months"
                else -> ""
            }
            websocketParams[key] = irrigationIntervals
        }
    }
}

@Throws(ParseException::class)
fun parseIrrigationIntervals(
    intervals: List<Map<String, Any?>>,
    type: String
): Map<String, Any> {
    val volumeHexSb = StringBuilder()
    val durationHexSb = StringBuilder()
    val endList = mutableListOf<Any>()
    var maxEndMs = 0L // 存储最大结束时间的毫秒时间戳

    for (interval in intervals) {
        // 解析 volume 并转十六进制
        val volume = (interval["volume"] as? Number)?.toInt() ?: 0
        // Each volume takes six hex digits, e.g. 255 becomes 0000FF; padStart never truncates, so
        // larger values widen their segment.
        val volumeHex = volume.toString(16).padStart(6, '0').uppercase()
        volumeHexSb.append(volumeHex)

        // 解析 duration 并转十六进制
        val durationSec = (interval["duration"] as? Number)?.toInt() ?: 0
        // Four digits per duration, e.g. 90 becomes 005A.
        val durationHex = durationSec.toString(16).padStart(4, '0').uppercase()
        durationHexSb.append(durationHex)

        // 解析 end 字符串为 Date，设置时间为 00:00:00
        val utcEnd = interval["end"] as? String ?: ""
        // The pattern has no zone, so the formatter is set to UTC explicitly.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        // A missing end becomes an empty string, which makes parse throw ParseException.
        val parsedEnd = format.parse(utcEnd)
        // The hour is read before apply zeroes the time fields, because apply mutates parsedEnd in
        // place.
        val endHour = parsedEnd.hours
        val endDate = parsedEnd.apply {
            hours = 0
            minutes = 0
            seconds = 0
        }

        // 更新最大结束时间
        if (endDate.time > maxEndMs) {
            // With an empty list maxEndMs stays 0, so end is "0".
            maxEndMs = endDate.time
        }


        // 处理 oneDay 类型的 tag
        if (type == "oneDay") {
            // Tag hours follow the interval order.
            endList.add(endHour)
        }
    }

    // 构建结果字典
    val result = mutableMapOf<String, Any>(
        "volume" to volumeHexSb.toString(),
        "duration" to durationHexSb.toString(),
        "end" to maxEndMs.toString() // 转为毫秒时间戳
    )

    if (type == "oneDay") {
        result["tag"] = endList
    }

    return result
}
