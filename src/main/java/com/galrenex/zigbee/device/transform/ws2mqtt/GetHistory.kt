/*
 * Turns an app history request name into a power-consumption read message with a type label and a
 * UTC start/end range, computed from the current Calendar. Each branch clones the calendar before
 * shifting it, so the shared now is not changed. A name that matches no branch gives empty params.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.device.MqttControlMessage
import java.util.Calendar

// ===== GetHistory 请求（历史数据请求） =====

fun transformGetHistoryWebSocket2Mqtt(deviceMac: String, websocketParams: Map<String, Any?>): MqttControlMessage {
    // This is a hard cast: a missing or non-String getHistory throws.
    val getHistory = websocketParams["getHistory"] as String
    val now = Calendar.getInstance()
    val messageData: Map<String, Any> = when (getHistory) {
        "last24Hours" -> {
            // Without the clone, add would also move now, and start and end would be equal.
            val start = (now.clone() as Calendar).apply { add(Calendar.HOUR, -24) }
            mapOf("type" to "oneDay", "timeRange" to mapOf(
                "start" to DateTimeUtil.getUTCFormatString(start, false),
                "end" to DateTimeUtil.getUTCFormatString(now, false)))
        }
        "last168Hours" -> {
            val start = (now.clone() as Calendar).apply { add(Calendar.HOUR, -168) }
            mapOf("type" to "168Hours", "timeRange" to mapOf(
                "start" to DateTimeUtil.getUTCFormatString(start, false),
                "end" to DateTimeUtil.getUTCFormatString(now, false)))
        }
        "last30Days" -> {
            // Subtracts 30 calendar days and rolls across months, so 15 March in a non-leap year
            // gives 13 February.
            val start = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -30) }
            mapOf("type" to "30Days", "timeRange" to mapOf(
                "start" to DateTimeUtil.getUTCFormatString(start, false),
                "end" to DateTimeUtil.getUTCFormatString(now, false)))
        }
        "last180Days" -> {
            // Ends on the last day of the current month, not at now. For 10 June the end is 30
            // June; the start moves back six months to 30 December and is then set to 31 December.
            val lastDay = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) }
            val oneDay = (lastDay.clone() as Calendar).apply { add(Calendar.MONTH, -6); set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) }
            mapOf("type" to "180Days", "timeRange" to mapOf(
                "start" to DateTimeUtil.getUTCFormatString(oneDay, false),
                "end" to DateTimeUtil.getUTCFormatString(lastDay, false)))
        }
        "last6Months" -> {
            // Calendar clamps the day when it shifts, so 31 August gives the last day of February.
            val oneDay = (now.clone() as Calendar).apply { add(Calendar.MONTH, -6) }
            mapOf("type" to "6Months", "timeRange" to mapOf(
                "start" to DateTimeUtil.getUTCFormatString(oneDay, false),
                "end" to DateTimeUtil.getUTCFormatString(now, false)))
        }
        else -> emptyMap()
    }
    // An unknown request name still sends a read on this topic, with empty params.
    return MqttControlMessage(topic = "zigbee/device/${deviceMac}/read/power-consumption", params = messageData)
}
