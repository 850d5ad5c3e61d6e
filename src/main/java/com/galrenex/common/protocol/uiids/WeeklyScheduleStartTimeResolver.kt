package com.galrenex.common.protocol.uiids

import java.util.Calendar
import java.util.Locale

/**
 * Finds the start time ("HH:mm") of the next slot of a weekly plan. A plan maps a day ("mon",
 * "tues", ... or "Monday", ...) to its slots: a hex string of 8-char slots (4 hex digits of start
 * minute, 4 of setpoint) or a list of maps with "startTimeInMinutes".
 */
object WeeklyScheduleStartTimeResolver {
    private val dayKeys = listOf(
        listOf("sun", "Sunday"),
        listOf("mon", "Monday"),
        listOf("tues", "Tuesday"),
        listOf("wed", "Wednesday"),
        listOf("thur", "Thursday"),
        listOf("fri", "Friday"),
        listOf("sat", "Saturday"),
    )

    fun resolve(plan: Map<*, *>, now: Calendar = Calendar.getInstance()): String {
        val today = now.get(Calendar.DAY_OF_WEEK) - 1
        val minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        // Offset 7 is today again with all its slots, so a slot earlier than now counts as next
        // week's.
        for (offset in 0..7) {
            val day = (today + offset) % 7
            val starts = slotStarts(dayKeys[day].firstNotNullOfOrNull { plan[it] ?: plan[it.lowercase()] })
            // Strictly later: a slot starting this very minute is skipped.
            val next = if (offset == 0) starts.filter { it > minuteOfDay }.minOrNull() else starts.minOrNull()
            if (next != null) return String.format(Locale.US, "%02d:%02d", next / 60, next % 60)
        }
        return ""
    }

    /**
     * "007800C8" gives start 0x0078 = 120, shown as "02:00"; short tail chunks and starts past
     * 23:59 are dropped.
     */
    private fun slotStarts(value: Any?): List<Int> = when (value) {
        is String -> value.chunked(8).filter { it.length == 8 }.mapNotNull { it.substring(0, 4).toIntOrNull(16) }
        is List<*> -> value.mapNotNull { ((it as? Map<*, *>)?.get("startTimeInMinutes") as? Number)?.toInt() }
        else -> emptyList()
    }.filter { it in 0 until 24 * 60 }
}
