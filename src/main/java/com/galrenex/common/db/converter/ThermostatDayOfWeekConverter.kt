/*
 * Stores a day list as the days' value strings joined by commas, and on read maps each piece back
 * to the entry with that value.
 */
package com.galrenex.common.db.converter

import androidx.room.TypeConverter
import com.galrenex.common.model.DayOfWeek

class ThermostatDayOfWeekConverter {
    @TypeConverter
    fun fromDayOfWeekList(days: List<DayOfWeek>): String {
        return days.joinToString(",") { it.value }
    }

    @TypeConverter
    fun toDayOfWeekList(value: String): List<DayOfWeek> {
        // An empty list is written as empty text, so blank text reads back as an empty list; a
        // piece that matches no entry makes first throw.
        return if (value.isBlank()) emptyList()
        else value.split(",")
            .map { enumValue -> DayOfWeek.entries.first { it.value == enumValue } }
    }
}
