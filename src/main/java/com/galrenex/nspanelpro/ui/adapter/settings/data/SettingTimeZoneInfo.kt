/*
 * One settings time zone entry: id, offset, UTC label, current-zone flag and two area names.
 */
package com.galrenex.nspanelpro.ui.adapter.settings.data

data class SettingTimeZoneInfo(
    val timeZoneId: String,
    val zoneOffset: Int,
    val utcZone: String,
    val isCurrentTimeZone: Boolean,
    val areaNameCn: String,
    val areaNameEn: String
)
