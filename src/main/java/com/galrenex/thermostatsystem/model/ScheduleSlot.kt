/*
 * Days, start and end stay plain strings; both optional references default to null.
 */
package com.galrenex.thermostatsystem.model

data class ScheduleSlot(
    val id: String,
    val days: List<String>,
    val start: String,
    val end: String,
    val preferenceId: String? = null,
    val targetTempC: Float? = null
)
