/*
 * Builds the MQTT read request for a water valve's usage statistics from a nested WebSocket
 * history query. The query type selects the MQTT statistics period and how the time window is
 * formed. Two private helpers turn yyyy-MM-dd strings into midnight timestamps carrying the JVM's
 * default time zone offset. A missing field or unknown type throws IllegalArgumentException to the
 * caller, and an unparseable date throws a parse exception.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Water valve statistics query.
 *
 * The MQTT type depends on history.type:
 *   "day"   → "oneDay"
 *   "month" → "30Days"
 *   "year"  → "180Days"
 */
fun transformWaterValveHistoryWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>,
    channel: Int = 1
): MqttControlMessage {
    // Fields are checked outer to inner, so the exception names the first missing level. range.end
    // is required even for "day", which never uses it.
    val history = (websocketParams["history"] as? Map<*, *>)
        ?: throw IllegalArgumentException("Invalid or missing history")
    val historyType = (history["type"] as? String)
        ?: throw IllegalArgumentException("Invalid or missing history.type")
    val range = (history["range"] as? Map<*, *>)
        ?: throw IllegalArgumentException("Invalid or missing history.range")
    val rangeStart = (range["start"] as? String)
        ?: throw IllegalArgumentException("Invalid or missing history.range.start")
    val rangeEnd = (range["end"] as? String)
        ?: throw IllegalArgumentException("Invalid or missing history.range.end")

    // For "day" the window runs from the start date's midnight to the following midnight. "month"
    // and "year" send the given start and end dates, each at midnight.
    val (type, start, end) =
        when (historyType) {
            "month" -> Triple("30Days", rangeStart.toStartOfDayIso(), rangeEnd.toStartOfDayIso())
            "day" -> Triple("oneDay", rangeStart.toStartOfDayIso(), rangeStart.toNextDayIso())
            "year" -> Triple("180Days", rangeStart.toStartOfDayIso(), rangeEnd.toStartOfDayIso())
            else -> throw IllegalArgumentException("Unknown history type: $historyType")
        }

    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/read/water-valve-stats/$channel",
        params =
            mapOf(
                "type" to type,
                "timeRange" to mapOf("start" to start, "end" to end)
            )
    )
}

/**
 * Parsing and formatting both use the default time zone, so the output is the date's local
 * midnight with the local offset, e.g. yyyy-MM-dd'T'00:00:00+08:00 in a UTC+8 JVM. XXX prints Z in
 * place of the offset when the offset is zero.
 */
private fun String.toStartOfDayIso(): String {
    val date =
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .parse(this)
            ?: throw IllegalArgumentException("Invalid date: $this")
    return SimpleDateFormat("yyyy-MM-dd'T'00:00:00XXX", Locale.US)
        .format(date)
}

private fun String.toNextDayIso(): String {
    val date =
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .parse(this)
            ?: throw IllegalArgumentException("Invalid date: $this")
    val cal = Calendar.getInstance().apply { time = date }
    // Adding one calendar day rather than 24 hours keeps the result at local midnight across month
    // and year ends and daylight-saving changes.
    cal.add(Calendar.DATE, 1)
    return SimpleDateFormat("yyyy-MM-dd'T'00:00:00XXX", Locale.US)
        .format(cal.time)
}
