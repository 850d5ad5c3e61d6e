/*
 * Describes a schedule over chosen weekdays, with optional preference and temperature.
 */
package com.galrenex.common.model

data class Schedule(
    val id: String,
    val days: List<DayOfWeek>,
    val start: String,
    val end: String,
    val preferenceId: String?,
    val targetTempC: Float?
)
