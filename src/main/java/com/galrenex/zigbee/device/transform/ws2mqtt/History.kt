/*
 * Turns a WebSocket history query into an MQTT chart-read message on the device's topic. The two
 * numbered transforms parse the query the same way and are lenient: a missing type, range, reverse
 * flag or page falls back to hourly buckets, today's date, false and 0. Each builds a
 * power_consumption entry, with a power_exported copy when reverse is true, and the 7054 one also
 * adds electric_cost. The chart transform is strict: any missing field gives an empty message.
 * Otherwise it builds a date window with the private helpers, which read yyyy-MM-dd dates and
 * write midnight with the local offset.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.device.MqttControlMessage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Transform WebSocket 7054 history request to MQTT read chart message
 *
 * @param websocketParams WebSocket query history params
 * ```kotlin
 * {
 *  "history": {
 *      "type": "month",
 *      "range": {"start": "2025-07-01", "end": "2025-08-31"},
 *      "reverse": false,
 *      "page": 0
 *  }
 * }
 * ```
 * @return MQTT read chart message
 * ```kotlin
 * MqttControlMessage(
 *     topic = "zigbee/device/$deviceMac/read/chart-v2",
 *     payload = mapOf(
 *         "power_consumption"/"power_exported"/"electric_cost" to mapOf(
 *             "type" to "month",
 *             "time_range" to mapOf("start" to "2025-07-01T00:00:00Z", "end" to "2025-08-31T00:00:00Z")
 *         )
 *     )
 * )
 *
 * (OR)
 *
 * MqttControlMessage(
 *     topic = "zigbee/device/$deviceMac/read/chart-v2",
 *     payload = mapOf(
 *         "power_consumption"/"power_exported" to mapOf(
 *             "type" to "day",
 *             "time_range" to mapOf("range" to "all"),
 *             "page" to 0
 *         ),
 *         "electric_cost" to mapOf(
 *             "type" to "day",
 *             "time_range" to mapOf("range" to "all"),
 *             "page" to 0
 *         )
 *     )
 * )
 * ```
 */
internal fun transform7054HistoryWebSocket2Mqtt(
    deviceMac: String, websocketParams: Map<String, Any?>
): MqttControlMessage {
    // When history is absent or not a map, every lookup below yields null and all the defaults
    // apply.
    val history = websocketParams["history"] as? Map<*, *>
    val calendar = Calendar.getInstance()
    // parse type and range
    val type = history?.get("type") as? String
    val range = history?.get("range") as? Map<*, *>
    // parse optional params
    val reverse = history?.get("reverse") as? Boolean ?: false
    // Only an Int is taken here; a page held as any other type falls back to 0.
    val page = history?.get("page") as? Int ?: 0
    // calculate range
    val rawStart = range?.get("start") as? String ?: DateTimeUtil.getLocalDateString(calendar)
    val rawEnd = range?.get("end") as? String ?: DateTimeUtil.getLocalDateString(calendar)
    // create mqtt payload
    val payload = linkedMapOf<String, Any?>()
    // "totalDay" and "totalHour" ask for the whole paged history rather than a date window, so
    // rawStart and rawEnd are not used in this branch.
    when (type) {
        "totalDay", "totalHour" -> {
            val payloadComponent = mutableMapOf<String, Any?>(
                "type" to "day",
                "time_range" to mapOf("range" to "all"),
                "page" to page
            )
            payload["power_consumption"] = payloadComponent
            if (reverse) {
                // toMap() stores a separate read-only snapshot under power_exported, so the two
                // keys do not share one mutable map.
                payload["power_exported"] = payloadComponent.toMap()
            }
            // electric_cost gets its own map with the same fields, and the same page, as
            // power_consumption.
            payload["electric_cost"] = mutableMapOf<String, Any?>(
                "type" to "day",
                "time_range" to mapOf("range" to "all"),
                "page" to page
            )
        }

        else -> {
            // Maps the requested span to a bucket size. For example, "day" gives hourly points,
            // and "week" or "custom" gives daily points. A null or unknown type falls to "hour".
            val mappedType = when (type) {
                "custom" -> "day" // map 'custom' -> 'day'
                "day" -> "hour"
                "week" -> "day"
                "month" -> "month"
                "year" -> "year"
                else -> "hour"
            }
            // The boolean passed to the converter is true for the start bound and false for the
            // end bound. Unlike the total branch, this entry carries no page.
            val payloadComponent = mutableMapOf<String, Any?>(
                "type" to mappedType,
                "time_range" to mapOf(
                    "start" to DateTimeUtil.convertLocalDate2UTC(rawStart, true),
                    "end" to DateTimeUtil.convertLocalDate2UTC(rawEnd, false)
                )
            )
            payload["power_consumption"] = payloadComponent
            if (reverse) {
                payload["power_exported"] = payloadComponent.toMap()
            }
            payload["electric_cost"] = payloadComponent.toMap()
        }
    }

    // Each result of this transform goes to the chart-v2 topic.
    return MqttControlMessage("zigbee/device/$deviceMac/read/chart-v2", payload)
}

internal fun transform7032HistoryWebSocket2Mqtt(
    deviceMac: String, websocketParams: Map<String, Any?>
): MqttControlMessage {
    val history = websocketParams["history"] as? Map<*, *>
    val calendar = Calendar.getInstance()
    // parse type and range
    val type = history?.get("type") as? String
    val range = history?.get("range") as? Map<*, *>
    // parse optional params
    val reverse = history?.get("reverse") as? Boolean ?: false
    val page = history?.get("page") as? Int ?: 0
    // calculate range
    val rawStart = range?.get("start") as? String ?: DateTimeUtil.getLocalDateString(calendar)
    val rawEnd = range?.get("end") as? String ?: DateTimeUtil.getLocalDateString(calendar)
    // create mqtt payload
    val payload = linkedMapOf<String, Any?>()
    // The payload always holds power_consumption, and holds power_exported only when reverse is
    // true. It never holds electric_cost.
    when (type) {
        "totalDay", "totalHour" -> {
            val payloadComponent = mutableMapOf<String, Any?>(
                "type" to "day",
                "time_range" to mapOf("range" to "all"),
                "page" to page
            )
            payload["power_consumption"] = payloadComponent
            if (reverse) {
                payload["power_exported"] = payloadComponent.toMap()
            }
        }

        else -> {
            val mappedType = when (type) {
                "custom" -> "day" // map 'custom' -> 'day'
                "day" -> "hour"
                "week" -> "day"
                "month" -> "month"
                "year" -> "year"
                else -> "hour"
            }
            val payloadComponent = mutableMapOf<String, Any?>(
                "type" to mappedType,
                "time_range" to mapOf(
                    "start" to DateTimeUtil.convertLocalDate2UTC(rawStart, true),
                    "end" to DateTimeUtil.convertLocalDate2UTC(rawEnd, false)
                )
            )
            payload["power_consumption"] = payloadComponent
            if (reverse) {
                payload["power_exported"] = payloadComponent.toMap()
            }
        }
    }

    return MqttControlMessage("zigbee/device/$deviceMac/read/chart-v2", payload)
}

/**
 * Transform WebSocket history request to MQTT read chart message
 */
internal fun transformChartHistoryWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    // Every missing or mistyped field from here to the type check returns the empty message
    // instead of throwing.
    val history = websocketParams["history"] as? Map<*, *>
        ?: return getEmptyMqttControlMessage()

    val type = history["type"] as? String ?: return getEmptyMqttControlMessage()
    val range = history["range"] as? Map<*, *> ?: return getEmptyMqttControlMessage()
    val start = range["start"] as? String ?: return getEmptyMqttControlMessage()
    val end = range["end"] as? String ?: return getEmptyMqttControlMessage()

    // The window is built from start, and end is used only for "year". A month start on the 10th
    // of February in a non-leap year gives the 1st to the 28th. "year" asks for half_year buckets
    // from the first of start's month to the first of end's month.
    val (mappedType, startAt, endAt) = when (type) {
        "day" -> Triple("day", toStartOfDayIso(start), toNextDayIso(start))
        "month" -> Triple("month", toFirstOfMonthIso(start), toLastDayOfMonthIso(start))
        "year" -> Triple("half_year", toFirstOfMonthIso(start), toFirstOfMonthIso(end))
        else -> return getEmptyMqttControlMessage()
    }

    // This topic takes the camelCase key timeRange and no page, unlike chart-v2.
    val payload = mapOf(
        "type" to mappedType,
        "timeRange" to mapOf("start" to startAt, "end" to endAt)
    )

    return MqttControlMessage("zigbee/device/$deviceMac/read/chart", payload)
}

/**
 * Blank topic and empty params; it is returned for every rejected chart query and carries nothing
 * to send.
 */
private fun getEmptyMqttControlMessage() = MqttControlMessage("", mapOf())

/**
 * Parsing uses the default time zone, and the literal T00:00:00 in the output pattern always
 * prints midnight. XXX prints the local offset, or Z when the offset is zero.
 */
private fun toStartOfDayIso(dateString: String): String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val date = dateFormat.parse(dateString) ?: throw IllegalArgumentException("Invalid date: $dateString")
    return SimpleDateFormat("yyyy-MM-dd'T'00:00:00XXX", Locale.US).format(date)
}

private fun toNextDayIso(dateString: String): String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val date = dateFormat.parse(dateString) ?: throw IllegalArgumentException("Invalid date: $dateString")
    val calendar = Calendar.getInstance().apply { time = date }
    // Adding a day rolls over month and year ends, so the last day of a month gives the first of
    // the next.
    calendar.add(Calendar.DATE, 1)
    return SimpleDateFormat("yyyy-MM-dd'T'00:00:00XXX", Locale.US).format(calendar.time)
}

private fun toFirstOfMonthIso(dateString: String): String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val date = dateFormat.parse(dateString) ?: throw IllegalArgumentException("Invalid date: $dateString")
    val calendar = Calendar.getInstance().apply { time = date }
    // Keeps the year and month of the parsed date and moves only the day to the 1st.
    calendar.set(Calendar.DATE, 1)
    return SimpleDateFormat("yyyy-MM-dd'T'00:00:00XXX", Locale.US).format(calendar.time)
}

private fun toLastDayOfMonthIso(dateString: String): String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val date = dateFormat.parse(dateString) ?: throw IllegalArgumentException("Invalid date: $dateString")
    val calendar = Calendar.getInstance().apply { time = date }
    // getActualMaximum gives 28, 29, 30 or 31 for that month. The result is midnight at the start
    // of the last day, not the end of it.
    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE))
    return SimpleDateFormat("yyyy-MM-dd'T'00:00:00XXX", Locale.US).format(calendar.time)
}
