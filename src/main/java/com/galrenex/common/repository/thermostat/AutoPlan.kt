/*
 * Immutable value for one scheduled plan: two temperature values, weekdays, start and end times,
 * zone, all-day flag, end status and optional preference.
 */
package com.galrenex.common.repository.thermostat

data class AutoPlan(
    val id: String,
    val temperature: Double,
    val temperatureF: Double,
    val dayOfWeeks: List<Int>,
    val startTime: TimeOfDay,
    val endTime: TimeOfDay,
    val zone: Int,
    val allDay: Boolean,
    val endStatus: TCEndStatus,
    val preferredTemperature: PreferredTemperature? = null
)
