/*
 * Mutable record of a time zone id, two nicknames, clock format and default flag.
 */
package com.galrenex.common.model

data class LocalTimeZoneInfo (
    var use24HourSystem: Boolean,
    var timeZoneId: String,
    var timeZoneNickNameCn: String,
    var timeZoneNickNameEn: String,
    var isDefaultTimeZone: Boolean = false,
)
