/*
 * Describes one time zone with its offset, UTC name and area names.
 */
package com.galrenex.common.model

data class TimeZoneInfo(
    val timeZoneId: String,
    val zoneOffset: Int,
    val utcZone: String,
    val isCurrentTimeZone: Boolean,
    val areaNameCn: String,
    val areaNameEn: String,
)
