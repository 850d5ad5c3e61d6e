/*
 * Schedule being edited. By default it has no days and runs for the whole day, from 00:00 to
 * 24:00. A null id marks a schedule that has not been saved yet.
 */
package com.galrenex.nspanelpro.models

import com.galrenex.common.model.DayOfWeek

data class ScheduleDraft(
    val id: String? = null,
    val days: Set<DayOfWeek> = emptySet(),
    val start: String = "00:00",
    val end: String = "24:00",
    val preferenceId: String? = null,
    val targetTempC: Float? = null
) {
    fun hasTemperature(): Boolean = preferenceId != null || targetTempC != null
    fun isNewSchedule(): Boolean = id == null
}
